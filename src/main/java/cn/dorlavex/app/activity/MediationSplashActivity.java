package cn.dorlavex.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.CSJSplashAd;

import npdcc0.DtcLoader;
import npdcc0.hidden.Hidden0;

/**
 * Splash screen that loads and shows a mediated splash ad. Its behaviour lives in native methods
 * registered in the static block.
 */
public class MediationSplashActivity extends Activity {

    private static final String TAG = "MediationSplashActivity";

    public static final String EXTRA_SPLASH_SHOWN = "extra_splash_shown";

    private static final int SPLASH_TIMEOUT_MS = 3500;

    private FrameLayout mSplashContainer;

    private CSJSplashAd mCsjSplashAd;

    private boolean mHasFinished = false;

    static {
        // Natives must be registered here, before onCreate or any listener calls into them.
        DtcLoader.registerNativesForClass(2, MediationSplashActivity.class);
        Hidden0.special_clinit_2_110(MediationSplashActivity.class);
    }

    // Accessors used by the listener classes; bound natively by name
    static native FrameLayout _$$Nest$fgetmSplashContainer(MediationSplashActivity activity);

    static native void _$$Nest$mfinishSafely(MediationSplashActivity activity, boolean splashShown);

    static native void _$$Nest$mloadSplashAd(MediationSplashActivity activity, Activity target);

    static native void _$$Nest$mshowSplashAd(MediationSplashActivity activity, CSJSplashAd csjSplashAd, FrameLayout container);

    /**
     * Receives true only when the ad closed after being shown, and false on load or render
     * failure.
     */
    private native void finishSafely(boolean splashShown);

    @Override
    protected native void onCreate(Bundle savedInstanceState);

    @Override
    protected native void onDestroy();

    private native void loadSplashAd(Activity activity);

    private native AdSlot buildSplashAdslot();

    private native void showSplashAd(CSJSplashAd csjSplashAd, FrameLayout container);

}
