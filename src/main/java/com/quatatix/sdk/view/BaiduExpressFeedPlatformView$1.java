package com.quatatix.sdk.view;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import com.quatatix.sdk.config.BaiduAdSdkManager;

/**
 * SDK readiness callback for the feed view. Both outcomes move to the UI thread. On failure, no
 * load is attempted: only the spinner is hidden, and the frame stays empty.
 */
class BaiduExpressFeedPlatformView$1 implements BaiduAdSdkManager.ReadyCallback {
    final BaiduExpressFeedPlatformView this$0;
    final Activity val$activity;

    BaiduExpressFeedPlatformView$1(final BaiduExpressFeedPlatformView this$0, final Activity val$activity) {
        super();
        this.this$0 = this$0;
        this.val$activity = val$activity;
    }

    @Override
    public void onReady() {
        this.val$activity.runOnUiThread(() -> BaiduExpressFeedPlatformView._$$Nest$mstartLoadFeed(this.this$0));
    }

    @Override
    public void onFailed() {
        Log.w("BaiduExpressFeedPV", "SDK \u672a\u5c31\u7eea,\u4fe1\u606f\u6d41\u8df3\u8fc7");
        this.val$activity.runOnUiThread(
                () -> BaiduExpressFeedPlatformView._$$Nest$fgetloadingView(this.this$0).setVisibility(View.GONE));
    }
}
