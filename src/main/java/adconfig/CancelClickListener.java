/*
 * Handles the dialog's cancel button: it calls onCancel on the dialog's callback when one is set,
 * then dismisses the dialog.
 */
package adconfig;

import android.view.View;

public final class CancelClickListener implements View.OnClickListener {
    public final UploadDialog dialog;
    @Override
    public final void onClick(View view) {
        UploadDialog.Callback callback = this.dialog.callback;
        if (callback != null) {
            callback.onCancel();
        }

        this.dialog.dismiss();
    }
    public CancelClickListener(UploadDialog dialog) {
        super();
        this.dialog = dialog;
    }
}
