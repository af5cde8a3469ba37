package com.baidu.mobads.tools;

import aichat.feedback.FeedbackDialog;

/**
 * The feedback dialog's listener: holds the chat screen, whose reportEvent the dialog completes
 * and reports.
 */
public final class ChatFeedbackListener implements FeedbackDialog.FeedbackListener {
    public final AIChatActivity activity;

    public ChatFeedbackListener(AIChatActivity activity) {
        this.activity = activity;
    }
}
