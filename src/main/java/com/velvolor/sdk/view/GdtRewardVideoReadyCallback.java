/*
 * Bridges GdtAdSdkManager readiness to one reward view: on ready it runs doLoadReward on the
 * activity's UI thread, and on failure it logs and finishes the view with code sdk_not_ready,
 * which releases the view's load turn.
 */
package com.velvolor.sdk.view;

import android.util.Log;

import com.velvolor.sdk.config.GdtAdSdkManager;

class GdtRewardVideoReadyCallback implements GdtAdSdkManager.ReadyCallback {

    private static final String TAG = "GdtRewardVideoPV";

    private final GdtRewardVideoPlatformView view;

    GdtRewardVideoReadyCallback(final GdtRewardVideoPlatformView view) {
        this.view = view;
    }

    @Override
    public void onReady() {
        view.activity.runOnUiThread(() -> view.doLoadReward());
    }

    @Override
    public void onFailed() {
        Log.w(TAG, "GDT SDK 未就绪,激励视频失败");
        view.activity.runOnUiThread(() -> view.finishAfterFailure("sdk_not_ready", ""));
    }
}
