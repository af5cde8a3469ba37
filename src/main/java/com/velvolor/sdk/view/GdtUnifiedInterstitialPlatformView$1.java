package com.velvolor.sdk.view;

import android.util.Log;

import com.velvolor.sdk.config.GdtAdSdkManager;

/**
 * Moves both outcomes onto the activity's UI thread before they touch the view.
 */
class GdtUnifiedInterstitialPlatformView$1 implements GdtAdSdkManager.ReadyCallback {
    final /* synthetic */ GdtUnifiedInterstitialPlatformView this$0;

    GdtUnifiedInterstitialPlatformView$1(GdtUnifiedInterstitialPlatformView gdtUnifiedInterstitialPlatformView) {
        this.this$0 = gdtUnifiedInterstitialPlatformView;
    }

    @Override
    public void onReady() {
        // doLoadInterstitial always runs on the UI thread, never on the thread that called
        // onReady.
        GdtUnifiedInterstitialPlatformView._$$Nest$fgetactivity(this.this$0)
                .runOnUiThread(() -> GdtUnifiedInterstitialPlatformView._$$Nest$mdoLoadInterstitial(this.this$0));
    }

    @Override
    public void onFailed() {
        Log.w("GdtInterstitialPV", "GDT SDK 未就绪,插屏失败");
        // An SDK that is not ready is reported as finished with reason "sdk_not_ready" and an
        // empty detail.
        GdtUnifiedInterstitialPlatformView._$$Nest$fgetactivity(this.this$0)
                .runOnUiThread(() -> GdtUnifiedInterstitialPlatformView._$$Nest$mfinishAfterFailure(this.this$0,
                "sdk_not_ready",
                ""));
    }
}
