/*
 * A Handler on the looper it is given, which the bot holder gives as the main one; handleMessage
 * only defers to Handler, and the holder clears its queue on release.
 */
package chat.holder;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;

public final class ResponseHandler extends Handler {

    public ResponseHandler(Looper looper) {
        super(looper);
    }

    @Override
    public void handleMessage(@NonNull Message msg) {
        super.handleMessage(msg);
    }
}
