package com.velvolor.sdk.view;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.velvolor.sdk.config.GdtAppAdConfig;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.util.AdError;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.platform.PlatformView;

import java.util.LinkedList;
import java.util.Map;

import npdcc0.DtcLoader;
import npdcc0.hidden.Hidden0;

/**
 * The root is only a 1×1 px FrameLayout. Loading starts from the constructor through enqueueLoad.
 */
public final class GdtRewardVideoPlatformView implements PlatformView {

    private static final String TAG = "GdtRewardVideoPV";

    // 由本地代码在类初始化时赋值
    private static final Object LOAD_QUEUE_LOCK = null;
    /**
     * Static, so one loadingInstance slot and one waiting list are shared by every instance in the
     * process.
     */
    private static GdtRewardVideoPlatformView loadingInstance;
    private static final LinkedList<GdtRewardVideoPlatformView> waitingInstances = null;

    private final Activity activity;
    private final BinaryMessenger messenger;
    private final FrameLayout rootView;
    private final String posId;

    private RewardVideoAD rewardVideoAd;
    private boolean shownNotifiedToFlutter;
    private boolean adShowing;
    private boolean disposed;

    /**
     * Each used callback is moved to the UI thread. Rewards are dropped once the view is disposed.
     */
    private final RewardVideoADListener rewardListener = new RewardVideoADListener() {
        @Override
        public void onADLoad() {
            activity.runOnUiThread(() -> handleAdLoad());
        }

        @Override
        public void onVideoCached() {
        }

        @Override
        public void onADShow() {
        }

        @Override
        public void onADExpose() {
            activity.runOnUiThread(() -> notifyFlutterShownOnce());
        }

        @Override
        public void onReward(Map<String, Object> map) {
            activity.runOnUiThread(() -> {
                if (disposed) {
                    return;
                }
                notifyFlutterReward(map);
            });
        }

        @Override
        public void onADClick() {
        }

        @Override
        public void onADClose() {
            activity.runOnUiThread(() -> handleAdClose());
        }

        @Override
        public void onVideoComplete() {
        }

        @Override
        public void onError(AdError adError) {
            activity.runOnUiThread(() -> handleError(adError));
        }
    };

    public GdtRewardVideoPlatformView(Activity activity, Map<String, Object> creationParams, BinaryMessenger messenger) {
        this.activity = activity;
        this.messenger = messenger;
        // Falls back to REWARD_POS_ID when creationParams give no codeId or slotId.
        this.posId = GdtCreationParams.posId(creationParams, GdtAppAdConfig.REWARD_POS_ID);

        rootView = new FrameLayout(activity);
        rootView.setLayoutParams(new FrameLayout.LayoutParams(1, 1));
        // Called last, after posId and rootView are set, because loading may read them.
        enqueueLoad();
    }

    /**
     * These static natives give GdtRewardVideoReadyCallback access to private members. Names and
     * signatures must match what registerNativesForClass binds; calling an unbound native throws
     * UnsatisfiedLinkError.
     */
    static native Activity _$$Nest$fgetactivity(GdtRewardVideoPlatformView view);

    static native boolean _$$Nest$fgetdisposed(GdtRewardVideoPlatformView view);

    static native void _$$Nest$mdoLoadReward(GdtRewardVideoPlatformView view);

    static native void _$$Nest$mfinishAfterFailure(GdtRewardVideoPlatformView view, String code, String message);

    static native void _$$Nest$mhandleAdClose(GdtRewardVideoPlatformView view);

    static native void _$$Nest$mhandleAdLoad(GdtRewardVideoPlatformView view);

    static native void _$$Nest$mhandleError(GdtRewardVideoPlatformView view, AdError adError);

    static native void _$$Nest$mnotifyFlutterReward(GdtRewardVideoPlatformView view, Map<String, Object> map);

    static native void _$$Nest$mnotifyFlutterShownOnce(GdtRewardVideoPlatformView view);

    private native void enqueueLoad();

    private native void doLoadReward();

    @Override
    public native View getView();

    @Override
    public native void dispose();

    private native void _lambda$notifyFlutterFinished$0(String code, String message);

    private native void _lambda$notifyFlutterShownOnce$1();

    private native void startLoadLocked();

    private native void finishRewardSlotLocked();

    private native void notifyFlutterReward(Map<String, Object> map);

    private native void handleAdClose();

    private native void notifyFlutterShownOnce();

    private native void handleAdLoad();

    private native void notifyFlutterFinished(String code, String message);

    private native void handleError(AdError adError);

    private native void finishAfterFailure(String code, String message);

    static {
        // Runs at class load, before any native method here can be called; the static fields are
        // set by the next call.
        DtcLoader.registerNativesForClass(3, GdtRewardVideoPlatformView.class);
        Hidden0.special_clinit_3_90(GdtRewardVideoPlatformView.class);
    }
}
