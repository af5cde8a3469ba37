/*
 * A two-button confirmation dialog with a custom style; its title, content and callback are set as
 * fields before show. onCreate, run on first show, sets a centered wrap-content window, fills in
 * the title and content when they are not null and labels the buttons. It then attaches the cancel
 * and confirm listeners, which call back and then dismiss.
 */
package adconfig;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.baidu.mobads.tools.R;

public final class UploadDialog extends Dialog{
    public TextView cancelView;
    public TextView confirmView;
    public TextView titleView;
    public TextView contentView;
    public String title;
    public String content;
    public UploadDialog.Callback callback;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.upload_dialog_layout);
        // Touches outside the dialog do not close it.
        this.setCanceledOnTouchOutside(false);

        WindowManager.LayoutParams p = new WindowManager.LayoutParams();
        Window w = this.getWindow();
        // Copies the window's current attributes first, so only the width, height and gravity
        // change.
        p.copyFrom(w.getAttributes());
        p.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        p.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        p.gravity = Gravity.CENTER;
        w.setAttributes(p);

        this.cancelView = this.findViewById(R.id.tv_cancel);
        this.confirmView = this.findViewById(R.id.tv_confirm);
        this.titleView = this.findViewById(R.id.tv_title);
        this.contentView = this.findViewById(R.id.tv_content);
        // title and content are only read here, so they must be set before the first show to
        // appear.
        if (this.title != null) {
            this.titleView.setText(this.title);
        }
        if (this.content != null) {
            this.contentView.setText(this.content);
        }

        this.cancelView.setText("取消");
        this.confirmView.setText("确认");
        this.cancelView.setOnClickListener(new CancelClickListener(this));
        this.confirmView.setOnClickListener(new ConfirmClickListener(this));
    }

    /**
     * Implemented by the delete and upload confirm listeners; either method runs before the dialog
     * is dismissed.
     */
    public interface Callback {
        void onCancel();
        void onConfirm();
    }

    public UploadDialog(Context context) {
        super(context, R.style.CustomDialog);
    }
}
