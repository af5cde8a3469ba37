/*
 * Shows the user's question text in a bubble with the send color. bindItem needs a non-null
 * record; it registers the holder as the record's listener and sets the text once. Since
 * onRecordChanged does nothing, later changes to the record do not show until the row is bound
 * again. unbind and clearData do the same release: they empty the text and remove the listener
 * only when the record is non-null, so a holder with no record can be released without error.
 */
package chat.holder;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import ads.ui.BackgroundAttrs;
import chat2.ChatRecord;

import com.baidu.mobads.tools.R;
import com.baidu.mobads.tools.widget.BaseRelativeLayout;

public final class UserMessageViewHolder extends BaseViewHolder {

    public final TextView contentText;

    @Override
    final public void unbind(Object data) {
        ChatRecord record = ((ChatRecord) data);
        contentText.setText("");
        if (record != null) {
            record.listeners.remove(this);
        }
    }

    final public void bindItem(ChatRecord data) {
        data.listeners.add(this);
        contentText.setText(data.question);
    }

    final public void clearData(Object data) {
        ChatRecord record = ((ChatRecord) data);
        contentText.setText("");
        if (record != null) {
            record.listeners.remove(this);
        }
    }

    public UserMessageViewHolder(@NonNull ViewGroup parent) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_user_message, parent, false));
        BaseRelativeLayout bubble = itemView.findViewById(R.id.chat_item_bubble);
        contentText = itemView.findViewById(R.id.chat_item_content_text);
        BackgroundAttrs bg = bubble.getViewBgInfo();
        bg.color = itemView.getContext().getColor(R.color.mobads_chat_send_bg);
        bubble.setViewBg(bg);
    }

    @Override
    public void onRecordChanged(ChatRecord chatRecord) {}
}
