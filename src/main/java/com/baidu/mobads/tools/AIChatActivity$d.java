package com.baidu.mobads.tools;

import android.content.Intent;
import android.text.TextUtils;

import chat.holder.BaseViewHolder;

import cn.dorlavex.app.activity.PrivacyWebViewActivity;

/**
 * The chat list's callback. The answer holders reach the activity through it, for the feedback.
 */
public final class AIChatActivity$d implements BaseViewHolder.ChatCallback {

    public final AIChatActivity activity;

    public AIChatActivity$d(AIChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSendMsg(String msg) {
        activity.sendMessage(msg);
    }

    // The app's web screen shows the video page; it has no use for the ad token and logo.
    public void onVideoMsg(String videoUrl, String adToken, String logoUrl, String title){
        if(videoUrl != null && !TextUtils.isEmpty(videoUrl)){
            activity.startActivity(new Intent(activity, PrivacyWebViewActivity.class)
                    .putExtra(PrivacyWebViewActivity.EXTRA_URL, videoUrl)
                    .putExtra(PrivacyWebViewActivity.EXTRA_TITLE, title));
        }
    }
}
