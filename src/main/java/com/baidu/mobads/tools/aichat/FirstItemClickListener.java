/*
 * Sends the first recommended question when its row is tapped. The tap counts only after more than
 * 500 ms since the last accepted tap on that view, and only with a listener set; the text then
 * goes to the chat list callback held by the listener's holder.
 */
package com.baidu.mobads.tools.aichat;

import android.view.View;

import chat.holder.BaseViewHolder;
import chat.holder.ProblemClickForwarder;

public final class FirstItemClickListener implements View.OnClickListener {
    public final RecommendProblemView problemView;

    public FirstItemClickListener(RecommendProblemView recommendProblemView) {
        super();
        this.problemView = recommendProblemView;
    }

    @Override
    public void onClick(View v) {
        long thisClickTime = System.currentTimeMillis();
        // lastClickTime starts at 0, so the first tap passes. With a last tap at 1000, a tap at
        // 1400 (400 ms) is ignored, and one at 1600 is accepted.
        if (thisClickTime - problemView.lastClickTime > 500 && problemView.listener != null) {
            if (problemView.firstText != null && problemView.firstText.getText() != null) {
                RecommendProblemView.ProblemClickListener listener = problemView.listener;
                String textContent = problemView.firstText.getText().toString();
                // 转交给对话列表的回调发送问题
                BaseViewHolder.ChatCallback callback = ((ProblemClickForwarder) listener).holder.callback;
                if (callback != null) {
                    callback.onSendMsg(textContent);
                }
                // Updated only after a tap that reached the text, so a tap without text leaves the
                // 500 ms window where it was.
                problemView.lastClickTime = thisClickTime;

            }
        }
    }
}
