package cn.dorlavex.app.channel;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import cn.dorlavex.app.pigeons.NativeBridge;
import cn.dorlavex.app.utils.BannerAdslot;

import npdcc0.DtcLoader;
import npdcc0.hidden.Hidden0;

/**
 * Handles NativeBridge calls coming from Flutter
 */
public class NativeBridgeApiHandler implements NativeBridge.NativeBridgeApi {

    private static final String TAG = "NativeBridgeHandler";

    private final Activity activity;

    private final NativeBridge.FlutterBridgeApi flutterBridge;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    static {
        // Natives are registered when the class initializes, before any Flutter call reaches the
        // methods below.
        DtcLoader.registerNativesForClass(3, NativeBridgeApiHandler.class);
        Hidden0.special_clinit_3_170(NativeBridgeApiHandler.class);
    }

    // Accessors used by the reward listener; bound natively by name
    static native void _$$Nest$mnotifyFlutterClosed(NativeBridgeApiHandler handler);

    static native void _$$Nest$mnotifyFlutterEarned(NativeBridgeApiHandler handler, String type, int amount);

    static native void _$$Nest$mnotifyFlutterFailed(NativeBridgeApiHandler handler, String reason);

    public NativeBridgeApiHandler(Activity activity, NativeBridge.FlutterBridgeApi flutterBridge) {
        this.activity = activity;
        this.flutterBridge = flutterBridge;
    }

    @Override
    public native void showNativeFeedAd();

    private native void _lambda$showNativeFeedAd$1(BannerAdslot adslot);

    private native void _lambda$showNativeFeedAd$2(BannerAdslot adslot);

    private native void _lambda$showNativeFeedAd$3();

    @Override
    public native void showBannerAd();

    private native void _lambda$showBannerAd$4();

    /**
     * Reward outcomes come back through the three notifyFlutter methods, via
     * NativeBridgeApiHandler$1.
     */
    @Override
    public native void showRewardVideoAd();

    private native void _lambda$showRewardVideoAd$0();

    private native void notifyFlutterClosed();

    private native void notifyFlutterEarned(String type, int amount);

    private native void notifyFlutterFailed(String reason);

    /**
     * Get App version, delivered to the result
     */
    @Override
    public native void getAppVersion(NativeBridge.NullableResult<String> result);

    @Override
    public native void hasPrivacyConsent(NativeBridge.Result<Boolean> result);

    /**
     * Completion for messages sent to Flutter. Success does nothing and failure is only logged, so
     * a delivery error never propagates further.
     */
    private static class SimpleVoidResult implements NativeBridge.VoidResult {
        @Override
        public void success() {
        }

        @Override
        public void error(Throwable error) {
            Log.e(TAG, "Failed to deliver message to Flutter", error);
        }
    }
}
