package cn.dorlavex.app.activity;

import android.util.Log;

import com.bytedance.sdk.openadsdk.CSJAdError;
import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.bytedance.sdk.openadsdk.TTAdNative;

/**
 * The ad is shown on render success, not load success. A failure at either stage finishes without
 * a shown splash.
 */
class MediationSplashActivity$2 implements TTAdNative.CSJSplashAdListener {

    private static final String TAG = "MediationSplashActivity";

    final MediationSplashActivity activity;

    MediationSplashActivity$2(final MediationSplashActivity activity) {
        this.activity = activity;
    }

    public void onSplashLoadSuccess(CSJSplashAd csjSplashAd) {
        Log.d(TAG, "Splash ad load success");
    }

    public void onSplashLoadFail(CSJAdError csjAdError) {
        // csjAdError may be null, in which case "unknown" is logged.
        Log.e(TAG, "Splash ad load fail: " + (csjAdError != null ? csjAdError.getMsg() : "unknown"));
        MediationSplashActivity._$$Nest$mfinishSafely(activity, false);
    }

    public void onSplashRenderSuccess(CSJSplashAd csjSplashAd) {
        Log.d(TAG, "Splash ad render success");
        // Shows the ad in the activity's container, read through its accessor.
        MediationSplashActivity._$$Nest$mshowSplashAd(activity, csjSplashAd,
                MediationSplashActivity._$$Nest$fgetmSplashContainer(activity));
    }

    public void onSplashRenderFail(CSJSplashAd csjSplashAd, CSJAdError csjAdError) {
        Log.e(TAG, "Splash ad render fail: " + (csjAdError != null ? csjAdError.getMsg() : "unknown"));
        MediationSplashActivity._$$Nest$mfinishSafely(activity, false);
    }

}
