package com.velvolor.sdk.view;

import android.util.Log;

import com.velvolor.sdk.config.GdtAdSdkManager;

/**
 * Holds the view and its fixed height; when the SDK is ready it loads the banner, and on failure
 * it only logs.
 */
class GdtUnifiedBannerPlatformView$1 implements GdtAdSdkManager.ReadyCallback {
    final /* synthetic */ GdtUnifiedBannerPlatformView this$0;
    final /* synthetic */ int val$fixedHeightPx;

    GdtUnifiedBannerPlatformView$1(GdtUnifiedBannerPlatformView gdtUnifiedBannerPlatformView, int i) {
        this.this$0 = gdtUnifiedBannerPlatformView;
        this.val$fixedHeightPx = i;
    }

    @Override
    public void onReady() {
        // Calls attachAndLoad on whatever thread delivers onReady, with no switch to the UI
        // thread.
        this.this$0.attachAndLoad(this.val$fixedHeightPx);
    }

    @Override
    public void onFailed() {
        Log.w("GdtUnifiedBannerPV", "GDT SDK 未就绪,无法加载 Banner posId=" + this.this$0.posId);
    }
}
