/*
 * Toggles one feedback option between selected and unselected, then refreshes the submit button.
 * The state lives in the dialog's selectedTags map. "0" becomes "1", with accent-colored text and
 * a 1dp accent outline with 20dp corners. Any other value goes back to black text, the unselected
 * drawable and "0".
 */
package aichat.feedback;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.baidu.mobads.tools.R;

import ads.ui.MainThreadRunner;
import ads.ui.ScreenUtil;

public final class TagClickListener implements View.OnClickListener {
    public final FeedbackDialog dialog;

    // Toggles the clicked option between selected and unselected.
    @Override
    public final void onClick(final View view) {
        MainThreadRunner.runOnMainThread(new Runnable() {
            @Override
            public final void run() {
                // Scans every registered option and compares by reference. Only the clicked view
                // matches, and a view not in the map changes nothing.
                for (TextView key : dialog.selectedTags.keySet()) {
                    if (key == view) {
                        if (TextUtils.equals("0", dialog.selectedTags.get(key))) {
                            try {
                                key.setTextColor(dialog.selectedColor);
                            } catch (Throwable t) {
                                key.setTextColor(dialog.context.getResources().getColor(R.color.mobads_red_2));
                            }
                            GradientDrawable background = new GradientDrawable();
                            background.setShape(GradientDrawable.RECTANGLE);
                            background.setStroke(ScreenUtil.dipToPx(dialog.context, 1.0f), dialog.selectedColor);
                            background.setCornerRadii(new float[] {
                                ScreenUtil.dipToPx(dialog.context, 20.0f), ScreenUtil.dipToPx(dialog.context, 20.0f),
                                ScreenUtil.dipToPx(dialog.context, 20.0f), ScreenUtil.dipToPx(dialog.context, 20.0f),
                                ScreenUtil.dipToPx(dialog.context, 20.0f), ScreenUtil.dipToPx(dialog.context, 20.0f),
                                ScreenUtil.dipToPx(dialog.context, 20.0f), ScreenUtil.dipToPx(dialog.context, 20.0f)
                            });
                            key.setBackground(background);
                            // put on a key that is already present only replaces its value, which
                            // is not a structural change, so the keySet iteration goes on without
                            // a ConcurrentModificationException.
                            dialog.selectedTags.put(key, "1");
                        } else {
                            key.setTextColor(Color.BLACK);
                            key.setBackground(dialog.context.getResources().getDrawable(R.drawable.bg_feedback_content_no_select));
                            dialog.selectedTags.put(key, "0");
                        }
                    }
                }
                // Refreshing after the toggle may enable the button on the first selection, or
                // disable it when the last selection is cleared and the field is empty.
                if (dialog.submitButton != null) {
                    FeedbackDialog.updateSubmitButton(dialog);
                }
            }
        });
    }

    public TagClickListener(FeedbackDialog feedbackDialog) {
        this.dialog = feedbackDialog;
    }
}
