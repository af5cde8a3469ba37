package com.velvolor.sdk.view;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.zennerel.bridge.FlutterInterstitialCallbackChannel;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.ads.interstitial2.UnifiedInterstitialMediaListener;
import com.qq.e.comm.util.AdError;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.platform.PlatformView;

import java.util.LinkedList;
import java.util.Map;

import npdcc0.DtcLoader;
import npdcc0.hidden.Hidden0;

/**
 * Reports shown and finished events to Dart on the interstitial callback channel; the view itself
 * is a 1×1 container.
 */
public final class GdtUnifiedInterstitialPlatformView implements PlatformView, UnifiedInterstitialADListener, UnifiedInterstitialMediaListener {

    private static final String TAG = "GdtInterstitialPV";
    private static final Object LOAD_QUEUE_LOCK = null;
    /**
     * Static, so it is shared by every instance of this class.
     */
    private static GdtUnifiedInterstitialPlatformView loadingInstance;
    private static final LinkedList<GdtUnifiedInterstitialPlatformView> waitingInstances = null;

    private final Activity activity;
    private final String posId;
    private final MethodChannel flutterInterstitialChannel;
    private final FrameLayout rootView;
    private UnifiedInterstitialAD interstitialAd;
    private boolean disposed;
    private boolean loadSuccess;
    private boolean interstitialShown;
    private boolean shownNotifiedToFlutter;
    private boolean renderFail;

    // Native methods are registered and static state is initialized by the native loader.
    static {
        // Runs during class initialisation, before any constructor, because the constructor calls
        // the native enqueueLoad.
        DtcLoader.registerNativesForClass(4, GdtUnifiedInterstitialPlatformView.class);
        Hidden0.special_clinit_4_30(GdtUnifiedInterstitialPlatformView.class);
    }

    /**
     * These static accessors let the ready callback reach the private activity field and the
     * private load and failure methods.
     */
    static native Activity _$$Nest$fgetactivity(GdtUnifiedInterstitialPlatformView view);

    static native void _$$Nest$mdoLoadInterstitial(GdtUnifiedInterstitialPlatformView view);

    static native void _$$Nest$mfinishAfterFailure(GdtUnifiedInterstitialPlatformView view, String reason, String detail);

    public GdtUnifiedInterstitialPlatformView(Activity activity, Map<String, Object> params, BinaryMessenger binaryMessenger) {
        this.activity = activity;
        this.posId = GdtCreationParams.posId(params, "YOUR_INTERSTITIAL_POS_ID");
        // Uses the same channel name as AdFlutterChannelInvoker, so Dart receives both on one
        // protocol.
        this.flutterInterstitialChannel = new MethodChannel(binaryMessenger,
                FlutterInterstitialCallbackChannel.NAME);

        rootView = new FrameLayout(activity);
        // At 1×1 px the embedded view takes almost no space in the layout.
        rootView.setLayoutParams(new FrameLayout.LayoutParams(1, 1));
        rootView.setPadding(0, 0, 0, 0);

        // Starts loading from the constructor, so creating the view is enough to request an
        // interstitial.
        enqueueLoad();
    }

    @Override
    public native View getView();

    @Override
    public native void dispose();

    private native void destroyInterstitial();

    private native void tryShow();

    // --- UnifiedInterstitialADListener ---

    @Override
    public native void onADReceive();

    @Override
    public native void onVideoCached();

    @Override
    public native void onNoAD(AdError adError);

    @Override
    public native void onADOpened();

    @Override
    public native void onADExposure();

    @Override
    public native void onADClicked();

    @Override
    public native void onADLeftApplication();

    @Override
    public native void onADClosed();

    // --- UnifiedInterstitialMediaListener ---

    @Override
    public native void onVideoInit();

    @Override
    public native void onVideoLoading();

    @Override
    public native void onVideoReady(long durationMillis);

    @Override
    public native void onVideoStart();

    @Override
    public native void onVideoPause();

    @Override
    public native void onVideoComplete();

    @Override
    public native void onVideoError(AdError videoAdError);

    @Override
    public native void onVideoPageOpen();

    @Override
    public native void onVideoPageClose();

    @Override
    public native void onRenderSuccess();

    @Override
    public native void onRenderFail();

    private native void enqueueLoad();

    private native void startLoadLocked();

    private native void doLoadInterstitial();

    private native void notifyFlutterShownOnce();

    private native void _lambda$notifyFlutterShownOnce$1();

    private native void notifyFlutterInterstitialFinished(String reason, String detail);

    private native void _lambda$notifyFlutterInterstitialFinished$0(Map args, String detail);

    private native void finishInterstitialSlotLocked();

    private native void finishAfterFailure(String reason, String detail);

    /**
     * Discards every reply from Dart (success, error or no handler) for calls whose outcome is not
     * needed.
     */
    private static final class IgnoredResult implements MethodChannel.Result {
        @Override
        public void success(Object result) {}

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {}

        @Override
        public void notImplemented() {}
    }
}
