/*
 * Click handler for the enabled submit button. It collects the selected option labels and the
 * typed text and closes the dialog. When a listener is set, it stores the joined text as the
 * feedback reason and reports it.
 */
package aichat.feedback;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.baidu.mobads.tools.ChatFeedbackListener;

import ads.ui.EventReporter;
import ads.ui.ReportInfo;

import java.util.ArrayList;

public final class SubmitClickListener implements View.OnClickListener {
    public final FeedbackDialog dialog;

    @Override
    public final void onClick(View v) {
        String inputText = String.valueOf(dialog.inputEditText.getText());
        // Read before dismiss. Label order follows HashMap iteration, not the order on screen.
        ArrayList<String> selectedProblems = new ArrayList<>();
        for (TextView tv : dialog.selectedTags.keySet()) {
            if (TextUtils.equals("1", dialog.selectedTags.get(tv))) {
                selectedProblems.add(tv.getText().toString());
            }
        }
        dialog.hideKeyboard(v);
        dialog.dismiss();
        if (dialog.listener != null) {
            FeedbackDialog.FeedbackListener listener = dialog.listener;
            // Labels joined by commas, then a comma and the text. Selecting A and B with "x" gives
            // "A,B,x", no option gives ",x", and empty text gives "A,".
            String feedbackText = TextUtils.join(",", selectedProblems) + "," + inputText;
            ChatFeedbackListener feedbackListener = (ChatFeedbackListener) listener;
            ReportInfo event = feedbackListener.activity.reportEvent;
            // Sets the reason on the activity's reportEvent object itself before reporting it.
            event.feedbackReason = feedbackText;
            EventReporter.reportFeedbackEvent(feedbackListener.activity, event, 4);
        }
    }

    public SubmitClickListener(FeedbackDialog feedbackDialog) {
        this.dialog = feedbackDialog;
    }
}
