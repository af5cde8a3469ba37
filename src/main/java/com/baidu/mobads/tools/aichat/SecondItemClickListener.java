/*
 * Sends the second recommended question when its row is tapped. It uses the 500 ms window shared
 * with the first row, and the text goes to the chat list callback of the listener's holder.
 */
package com.baidu.mobads.tools.aichat;

import android.view.View;

import chat.holder.BaseViewHolder;
import chat.holder.ProblemClickForwarder;

public final class SecondItemClickListener implements View.OnClickListener {
    public final RecommendProblemView problemView;

    public SecondItemClickListener(RecommendProblemView recommendProblemView) {
        super();
        this.problemView = recommendProblemView;
    }

    @Override
    public void onClick(View v) {
        long thisClickTime = System.currentTimeMillis();
        // Example: a first-row tap at 2000 blocks a tap here at 2300, and one at 2600 is accepted.
        if (thisClickTime - problemView.lastClickTime > 500) {
            if (problemView.listener != null && problemView.secondText != null && problemView.secondText.getText() != null) {
                RecommendProblemView.ProblemClickListener listener = problemView.listener;
                String textContent = problemView.secondText.getText().toString();
                // 转交给对话列表的回调发送问题
                BaseViewHolder.ChatCallback callback = ((ProblemClickForwarder) listener).holder.callback;
                if (callback != null) {
                    callback.onSendMsg(textContent);
                }
            }
            // Set for every tap past the window, even one with no listener or text, so that tap
            // also starts a new 500 ms wait for both rows.
            problemView.lastClickTime = thisClickTime;
        }
    }
}
