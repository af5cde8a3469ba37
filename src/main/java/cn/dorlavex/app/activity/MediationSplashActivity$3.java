package cn.dorlavex.app.activity;

import android.util.Log;

import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationAdEcpmInfo;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationBaseManager;

/**
 * Interaction callbacks for a shown splash. Only closing finishes the activity.
 */
class MediationSplashActivity$3 implements CSJSplashAd.SplashAdListener {

    private static final String TAG = "MediationSplashActivity";

    final MediationSplashActivity activity;

    final CSJSplashAd splashAd;

    MediationSplashActivity$3(final MediationSplashActivity activity, final CSJSplashAd splashAd) {
        this.activity = activity;
        this.splashAd = splashAd;
    }

    public void onSplashAdShow(CSJSplashAd csjSplashAd) {
        // Uses the ad captured at construction, not the argument. If the manager or its show eCPM
        // is null, nothing is logged.
        MediationBaseManager manager = splashAd.getMediationManager();
        if (manager != null && manager.getShowEcpm() != null) {
            MediationAdEcpmInfo showEcpm = manager.getShowEcpm();
            Log.d(TAG, "Splash show ecpm=" + showEcpm.getEcpm() + ", sdk=" + showEcpm.getSdkName());
        }
    }

    public void onSplashAdClick(CSJSplashAd csjSplashAd) {
        Log.d(TAG, "Splash ad clicked");
    }

    public void onSplashAdClose(CSJSplashAd csjSplashAd, int closeType) {
        Log.d(TAG, "Splash ad closed");
        // Passes true because the ad was displayed before this close, whatever closeType is.
        MediationSplashActivity._$$Nest$mfinishSafely(activity, true);
    }

}
