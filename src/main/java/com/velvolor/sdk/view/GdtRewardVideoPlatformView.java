/*
 * Flutter platform view that shows a GDT rewarded video full screen and reports the outcome over
 * Flutter's channel; its own view is an empty 1×1 FrameLayout. All instances in the process share
 * one load turn: enqueueLoad either takes the turn or queues, and the holder waits on
 * GdtAdSdkManager.ensureReady, loads, shows the ad as soon as it loads, and hands the turn to the
 * oldest waiting instance on close, error, failed readiness or dispose. SDK listener events move
 * to the UI thread, where the reward, the first exposure and the finish code go to Flutter through
 * AdFlutterChannelInvoker. finishRewardSlotLocked does nothing unless this instance holds the
 * turn, so a second release by the same instance changes nothing.
 */
package com.velvolor.sdk.view;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.velvolor.sdk.config.GdtAdSdkManager;
import com.velvolor.sdk.config.GdtAppAdConfig;
import com.zennerel.bridge.AdFlutterChannelInvoker;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.util.AdError;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.platform.PlatformView;

import java.util.LinkedList;
import java.util.Map;

public final class GdtRewardVideoPlatformView implements PlatformView {

    private static final String TAG = "GdtRewardVideoPV";

    /**
     * Guards loadingInstance and waitingInstances, which are static and shared by every instance
     * in the process.
     */
    private static final Object LOAD_QUEUE_LOCK = new Object();
    /**
     * The instance holding the load turn, or null when none does; only enqueueLoad takes it, and
     * only finishRewardSlotLocked clears it or hands it on.
     */
    private static GdtRewardVideoPlatformView loadingInstance;
    private static final LinkedList<GdtRewardVideoPlatformView> waitingInstances = new LinkedList<>();

    final Activity activity;
    private final BinaryMessenger messenger;
    private final FrameLayout rootView;
    private final String posId;

    private RewardVideoAD rewardVideoAd;
    /**
     * Ensures the shown event is sent to Flutter once per instance.
     */
    private boolean shownNotifiedToFlutter;
    /**
     * True from showAD until close or error; handleError uses it to tell a show failure from a
     * load failure.
     */
    private boolean adShowing;
    private boolean disposed;

    /**
     * Each SDK callback that matters is moved to the UI thread; the other events have empty
     * bodies.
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
        this.posId = GdtCreationParams.posId(creationParams, GdtAppAdConfig.REWARD_POS_ID);

        rootView = new FrameLayout(activity);
        // 1×1 because showAD presents the ad full screen and the platform view itself holds no
        // content.
        rootView.setLayoutParams(new FrameLayout.LayoutParams(1, 1));
        // Loading starts from the constructor; a view created while another holds the turn waits
        // in the queue.
        enqueueLoad();
    }

    /**
     * One instance at a time holds the load turn; the others wait in arrival order. A disposed
     * instance never joins.
     */
    private void enqueueLoad() {
        synchronized (LOAD_QUEUE_LOCK) {
            if (disposed) {
                return;
            }
            // Example: three views created in a row: the first takes the turn and starts, while
            // the second and third wait in that order and start one by one as each one before them
            // finishes.
            if (loadingInstance == null) {
                loadingInstance = this;
                startLoadLocked();
            } else {
                waitingInstances.addLast(this);
            }
        }
    }

    /**
     * Runs on the UI thread from GdtRewardVideoReadyCallback.onReady while this instance holds the
     * turn.
     */
    void doLoadReward() {
        // Readiness can arrive after dispose; the turn is then passed on without a request.
        if (disposed || activity.isFinishing()) {
            finishRewardSlotLocked();
            return;
        }
        // An empty slot ID is reported to Flutter as invalid_slot, and no request is made.
        if (TextUtils.isEmpty(posId)) {
            Log.w(TAG, "广告位为空,跳过激励视频");
            finishAfterFailure("invalid_slot", "");
            return;
        }
        // The turn stays held until onADLoad, onError or close reaches a release path.
        rewardVideoAd = new RewardVideoAD(activity, posId, rewardListener);
        rewardVideoAd.loadAD();
    }

    @Override
    public View getView() {
        return rootView;
    }

    /**
     * Leaves the queue and releases the turn. An ad already on screen still reports its close.
     */
    @Override
    public void dispose() {
        // Set first so that a later onADLoad or readiness callback releases the turn instead of
        // showing an ad.
        disposed = true;
        synchronized (LOAD_QUEUE_LOCK) {
            waitingInstances.remove(this);
        }
        finishRewardSlotLocked();
    }

    /** Caller holds LOAD_QUEUE_LOCK and has just made this instance loadingInstance. */
    private void startLoadLocked() {
        // Readiness leads to doLoadReward; an SDK that is not ready ends in finishAfterFailure
        // with sdk_not_ready, which releases the turn.
        GdtAdSdkManager.ensureReady(activity, new GdtRewardVideoReadyCallback(this));
    }

    /**
     * Releases the turn if this instance holds it, and starts the oldest waiting instance.
     */
    private void finishRewardSlotLocked() {
        synchronized (LOAD_QUEUE_LOCK) {
            // Returns when this instance does not hold the turn, which makes repeated calls from
            // close, error and dispose no-ops after the first.
            if (loadingInstance != this) {
                return;
            }
            loadingInstance = null;
            GdtRewardVideoPlatformView next = waitingInstances.pollFirst();
            if (next != null) {
                loadingInstance = next;
                // The next instance starts while the lock is held, as startLoadLocked requires;
                // ensureReady only posts work, so the load itself runs later, outside the lock.
                next.startLoadLocked();
            }
        }
    }

    private void notifyFlutterReward(Map<String, Object> map) {
        // GDT calls onReward only once the reward is granted, so it is always valid.
        AdFlutterChannelInvoker.rewardVerify(messenger, posId, true, map);
    }

    private void handleAdClose() {
        // A close ends the turn and is reported to Flutter as finished with code closed, whether
        // or not a reward came before it.
        adShowing = false;
        rewardVideoAd = null;
        notifyFlutterFinished("closed", "");
        finishRewardSlotLocked();
    }

    private void notifyFlutterShownOnce() {
        // Exposure may be reported more than once, but Flutter receives "shown" at most once.
        if (shownNotifiedToFlutter) {
            return;
        }
        shownNotifiedToFlutter = true;
        activity.runOnUiThread(() -> AdFlutterChannelInvoker.rewardShown(messenger, posId));
    }

    private void handleAdLoad() {
        // A load arriving after dispose, after the activity starts finishing, or with no ad object
        // releases the turn without showing the ad and without telling Flutter.
        if (disposed || rewardVideoAd == null || activity.isFinishing()) {
            rewardVideoAd = null;
            finishRewardSlotLocked();
            return;
        }
        adShowing = true;
        // The turn stays held while the ad is on screen, until onADClose or onError.
        rewardVideoAd.showAD(activity);
    }

    private void notifyFlutterFinished(String code, String message) {
        activity.runOnUiThread(() -> AdFlutterChannelInvoker.rewardFinished(messenger, posId, code, message));
    }

    private void handleError(AdError adError) {
        Log.w(TAG, "onError code=" + adError.getErrorCode() + " msg=" + adError.getErrorMsg());
        // The message joins the error code and text as "code: text".
        finishAfterFailure(adShowing ? "show_failed" : "load_failed",
                adError.getErrorCode() + ": " + adError.getErrorMsg());
    }

    /** Reports the failure as finished, then releases the turn. */
    void finishAfterFailure(String code, String message) {
        // Clears the show state and the ad object before reporting, then releases the turn so the
        // next queued view can load.
        adShowing = false;
        rewardVideoAd = null;
        notifyFlutterFinished(code, message);
        finishRewardSlotLocked();
    }
}
