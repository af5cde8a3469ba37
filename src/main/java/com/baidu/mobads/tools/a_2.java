package com.baidu.mobads.tools;

import aichat.feedback.FeedbackDialog;

/**
 * The feedback dialog's listener: holds the chat screen, whose reportEvent the dialog completes
 * and reports.
 */
public final class a_2 implements FeedbackDialog.FeedbackListener {
    public final AIChatActivity a;

    public a_2(AIChatActivity activity) {
        this.a = activity;
    }
}
