/*
 * Base for both chat rows: a holder keeps its shown record in data, gets the adapter's send
 * callback, hears record changes as a ChatRecord listener, and releases its record in unbind.
 */
package chat.holder;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import chat2.ChatRecord;

public abstract class BaseViewHolder<T> extends RecyclerView.ViewHolder implements ChatRecord.Listener {

    public T data;

    public ChatCallback callback;

    public BaseViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    public abstract void unbind(T data);

    public interface ChatCallback {
        void onSendMsg(String msg);
    }
}
