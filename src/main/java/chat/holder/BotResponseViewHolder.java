/*
 * Shows one bot answer with its recommended follow-up questions and like and dislike buttons.
 * bindItem stores the record, resets the feedback choice, registers the holder as the record's
 * listener and renders it; onRecordChanged renders again whenever that record reports a change.
 * unbind and clearData remove the listener and drop any queued handler work. A tap on like sends a
 * feedback event at once, while a tap on dislike opens a feedback dialog; both reach the
 * AIChatActivity behind the adapter's callback.
 */
package chat.holder;

import android.content.Context;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import ads.ui.BackgroundAttrs;
import ads.ui.EventReporter;
import ads.ui.MainThreadRunner;
import ads.ui.ReportInfo;
import aichat.feedback.FeedbackDialog;
import aichat.feedback.RecommendUpdateTask;
import chat2.ChatRecord;
import chat2.JsonChatRecord;

import com.baidu.mobads.tools.AIChatActivity;
import com.baidu.mobads.tools.R;
import com.baidu.mobads.tools.aichat.RecommendProblemView;
import com.baidu.mobads.tools.widget.BaseRelativeLayout;

public final class BotResponseViewHolder extends BaseViewHolder {

    public final RecommendProblemView problemView;
    public final View feedbackLayout;
    public final ImageView likeButton;
    public final ImageView dislikeButton;
    public final TextView answerText;
    /**
     * The record last bound; the feedback click listeners read its userText as the question being
     * rated.
     */
    public JsonChatRecord boundItem;
    public final ResponseHandler handler = new ResponseHandler(Looper.getMainLooper());
    /**
     * Feedback choice for the bound record: -1 none yet, 1 liked, 0 disliked; each button reports
     * only when the choice changes.
     */
    public int feedbackState = -1;

    public void bindItem(ChatRecord data) {
        JsonChatRecord record = (JsonChatRecord) data;
        this.boundItem = record;
        // A reused holder starts with no choice, as renderResponse resets its icons.
        this.feedbackState = -1;
        record.listeners.add(this);
        problemView.setProblemClickListener(new ProblemClickForwarder(this));
        this.renderResponse(record);
    }

    public void renderResponse(JsonChatRecord record) {
        // The answer text is set whatever the state. State 1 shows feedback with both icons off,
        // plus recommendations only when there are some; states 0 and 2 hide both; any other state
        // leaves visibility as it was.
        if (record == null) return;
        answerText.setText(record.answer);
        switch (record.state) {
            case 1:
                if (!record.items.isEmpty()) {
                    // The list content is set by a RecommendUpdateTask run through
                    // MainThreadRunner, while the visibility is set here directly.
                    MainThreadRunner.runOnMainThread(new RecommendUpdateTask(problemView, record.items));
                    problemView.setVisibility(View.VISIBLE);
                } else {
                    problemView.setVisibility(View.GONE);
                }
                feedbackLayout.setVisibility(View.VISIBLE);
                // A re-render in state 1 turns both icons off but keeps feedbackState, so tapping
                // the same button again lights its icon without a second report.
                dislikeButton.setImageResource(R.drawable.ic_chat_dislike_off);
                likeButton.setImageResource(R.drawable.ic_chat_like_off);
                break;
            case 0:
            case 2:
                problemView.setVisibility(View.GONE);
                feedbackLayout.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void unbind(Object data) {
        JsonChatRecord record = (JsonChatRecord) data;
        if (record != null) {
            record.listeners.remove(this);
        }
        // Passing null clears every pending callback and message on the handler.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onRecordChanged(ChatRecord chatRecord) {
        if (chatRecord instanceof JsonChatRecord) {
            renderResponse((JsonChatRecord) chatRecord);
        }
    }

    /**
     * Same release as unbind; the adapter calls it with the holder's previous record right before
     * a rebind, and null is accepted for a holder that has not been bound yet.
     */
    public void clearData(Object data) {
        JsonChatRecord record = (JsonChatRecord) data;
        if (record != null) {
            record.listeners.remove(this);
        }
        handler.removeCallbacksAndMessages(null);
    }

    public BotResponseViewHolder(@NonNull ViewGroup parent) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_bot_response, parent, false));
        Context context = itemView.getContext();
        BaseRelativeLayout bubble = itemView.findViewById(R.id.chat_item_bubble);
        problemView = itemView.findViewById(R.id.chat_item_problem);
        feedbackLayout = itemView.findViewById(R.id.chat_item_feedback);
        likeButton = itemView.findViewById(R.id.chat_item_feedback_like);
        answerText = itemView.findViewById(R.id.chat_item_answer_text);

        BackgroundAttrs bg = bubble.getViewBgInfo();
        bg.color = context.getColor(R.color.mobads_chat_response_bg);
        bubble.setViewBg(bg);

        View.OnClickListener likeClickListener = view -> {
            // dislikeButton is assigned later in the constructor, so read it through a reference
            BotResponseViewHolder holder = this;
            // The icons switch on every tap, even with no callback; only the report below depends
            // on the callback and the current choice.
            holder.likeButton.setImageResource(R.drawable.ic_chat_like_on);
            holder.dislikeButton.setImageResource(R.drawable.ic_chat_dislike_off);

            ChatCallback chatCallback = callback;
            if (chatCallback != null && feedbackState != 1) {
                feedbackState = 1;

                ChatRecord chatRecord = boundItem;
                // The callback must be an AIChatActivity.ChatListCallback; any other ChatCallback
                // throws ClassCastException here.
                AIChatActivity activity = ((AIChatActivity.ChatListCallback)chatCallback).activity;
                // The event is stored on the activity as its reportEvent and then sent at once.
                ReportInfo event = new ReportInfo();
                activity.reportEvent = event;
                event.question = chatRecord.userText;
                event.feedback = 1;
                EventReporter.reportFeedbackEvent(activity, event, 4);
            }
        };

        likeButton.setOnClickListener(likeClickListener);
        dislikeButton = itemView.findViewById(R.id.chat_item_feedback_dislike);
        dislikeButton.setOnClickListener(view -> {
            dislikeButton.setImageResource(R.drawable.ic_chat_dislike_on);
            likeButton.setImageResource(R.drawable.ic_chat_like_off);

            ChatCallback chatCallback = callback;
            // Dislike builds the same event with feedback 0 but sends nothing itself: it leaves
            // the event on the activity and opens a FeedbackDialog whose listener is built from
            // that activity.
            if (chatCallback != null && feedbackState != 0) {
                feedbackState = 0;
                ChatRecord chatRecord = boundItem;
                AIChatActivity activity = ((AIChatActivity.ChatListCallback)chatCallback).activity;
                ReportInfo event = new ReportInfo();
                activity.reportEvent = event;
                event.question = chatRecord.userText;
                event.feedback = 0;
                FeedbackDialog dialog = new FeedbackDialog(activity);
                dialog.listener = new com.baidu.mobads.tools.ChatFeedbackListener(activity);
                dialog.show();
            }
        });
    }
}
