/*
 * Handles the dialog's confirm button: onConfirm on the dialog's callback runs first when a
 * callback is set, and the dialog is dismissed afterwards in either case.
 */
package adconfig;

import android.view.View;

public final class ConfirmClickListener implements View.OnClickListener {
    public final UploadDialog dialog;
    @Override
    public final void onClick(View view) {
        UploadDialog.Callback callback = this.dialog.callback;
        if (callback != null) {
            callback.onConfirm();
        }

        this.dialog.dismiss();
    }

    public ConfirmClickListener(UploadDialog dialog) {
        super();
        this.dialog = dialog;
    }
}
