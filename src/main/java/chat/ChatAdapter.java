/*
 * Feeds a RecyclerView from a list of chat records, showing each JsonChatRecord as a bot response
 * row and every other record as a user message row. getItemViewType picks the type from the
 * record's class, and onCreateViewHolder turns that type into a holder. onBindViewHolder detaches
 * the holder from its previous record before attaching it to the new one, and onViewRecycled
 * detaches it again. The RecyclerView reference is held only between attach and detach, so addItem
 * scrolls only while the list is attached.
 */
package chat;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import chat.holder.BaseViewHolder;
import chat.holder.BotResponseViewHolder;
import chat.holder.UserMessageViewHolder;
import chat2.ChatRecord;
import chat2.JsonChatRecord;

import java.util.concurrent.CopyOnWriteArrayList;

public final class ChatAdapter extends RecyclerView.Adapter {

    /**
     * Copy-on-write, so reads during binding do not hit a ConcurrentModificationException while
     * records are appended; every add copies the backing array.
     */
    public final CopyOnWriteArrayList items;

    public RecyclerView recyclerView;

    /**
     * Handed to each holder on every bind, so a new callback reaches a row only when that row is
     * bound again.
     */
    public BaseViewHolder.ChatCallback callback;

    public ChatAdapter() {
        items = new CopyOnWriteArrayList();
    }

    public void addItem(ChatRecord record) {
        items.add(record);
        // The new record's index is the size minus one: appending to three records makes four and
        // notifies position 3.
        notifyItemInserted(items.size() - 1);
        RecyclerView recyclerView = this.recyclerView;
        if (recyclerView != null) {
            // Scrolls only while attached to a RecyclerView, to its last row: the slot just
            // appended, after the refresh header that the RecyclerView's adapter puts first.
            recyclerView.scrollToPosition(recyclerView.getAdapter().getItemCount() - 1);
        }
    }

    @Override
    public long getItemId(int position) {
        ChatRecord record = (ChatRecord) items.get(position);
        // Adds the class's hash code to the creation time, so the id depends on both when the
        // record was made and which kind of record it is.
        return record.createdTime + record.getClass().hashCode();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Type 1 comes only from JsonChatRecord; any other type, including 0, gets a user message
        // holder.
        switch (viewType) {
            case 1:
                return new BotResponseViewHolder(parent);
            default:
                return new UserMessageViewHolder(parent);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        BaseViewHolder viewHolder = (BaseViewHolder) holder;
        viewHolder.callback = callback;
        ChatRecord record = (ChatRecord) items.get(position);
        // The bot branch also checks the record's class, so a bot holder is never given a record
        // that isn't a JsonChatRecord; each branch releases the old record before storing and
        // binding the new one.
        if (viewHolder instanceof UserMessageViewHolder) {
            ((UserMessageViewHolder)viewHolder).clearData(((UserMessageViewHolder)viewHolder).data);
            ((UserMessageViewHolder)viewHolder).data = record;
            ((UserMessageViewHolder)viewHolder).bindItem(record);
        } else if (viewHolder instanceof BotResponseViewHolder && record instanceof JsonChatRecord) {
            ((BotResponseViewHolder)viewHolder).clearData(((BotResponseViewHolder)viewHolder).data);
            ((BotResponseViewHolder)viewHolder).data = (JsonChatRecord)record;
            ((BotResponseViewHolder)viewHolder).bindItem((JsonChatRecord)record);
        }
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        ((BaseViewHolder)holder).unbind(((BaseViewHolder)holder).data);
        ((BaseViewHolder)holder).data = null;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public int getItemViewType(int position) {
        ChatRecord record = (ChatRecord) items.get(position);
        if (record instanceof JsonChatRecord) {
            return 1;
        }
        return 0;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        this.recyclerView = null;
    }
}
