/*
 * Loads and shows one interstitial ad per platform view, which itself is only a 1×1 placeholder. A
 * static queue guarded by LOAD_QUEUE_LOCK lets one instance hold the load turn at a time.
 * enqueueLoad either takes the turn or appends the instance to the waiting list, and
 * finishInterstitialSlotLocked hands the turn to the oldest waiter. While an instance holds the
 * turn, SDK readiness runs doLoadInterstitial on the UI thread. onADReceive marks the load
 * successful, onRenderSuccess calls tryShow, and the first exposure sends "shown" to Dart. A close
 * or any failure sends "finished" with a reason and then releases the turn. The instance flags are
 * written inside UI-thread runnables.
 */
package com.velvolor.sdk.view;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.velvolor.sdk.config.GdtAdSdkManager;
import com.zennerel.bridge.FlutterInterstitialCallbackChannel;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.ads.interstitial2.UnifiedInterstitialMediaListener;
import com.qq.e.comm.util.AdError;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.platform.PlatformView;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public final class GdtUnifiedInterstitialPlatformView implements PlatformView, UnifiedInterstitialADListener, UnifiedInterstitialMediaListener {

    private static final String TAG = "GdtInterstitialPV";
    /**
     * Guards loadingInstance and waitingInstances, which are shared by every instance in the
     * process.
     */
    private static final Object LOAD_QUEUE_LOCK = new Object();
    private static GdtUnifiedInterstitialPlatformView loadingInstance;
    private static final LinkedList<GdtUnifiedInterstitialPlatformView> waitingInstances = new LinkedList<>();

    private final Activity activity;
    private final String posId;
    private final MethodChannel flutterInterstitialChannel;
    private final FrameLayout rootView;
    private UnifiedInterstitialAD interstitialAd;
    private boolean disposed;
    /**
     * Set when an ad arrives; tryShow requires it.
     */
    private boolean loadSuccess;
    /**
     * Ensures show is attempted at most once per instance.
     */
    private boolean interstitialShown;
    /**
     * Ensures "shown" reaches Dart at most once, even if exposure fires repeatedly.
     */
    private boolean shownNotifiedToFlutter;
    /**
     * After a render failure, a later render success cannot trigger a show.
     */
    private boolean renderFail;

    public GdtUnifiedInterstitialPlatformView(Activity activity, Map<String, Object> params, BinaryMessenger binaryMessenger) {
        this.activity = activity;
        this.posId = GdtCreationParams.posId(params, "YOUR_INTERSTITIAL_POS_ID");
        this.flutterInterstitialChannel = new MethodChannel(binaryMessenger,
                FlutterInterstitialCallbackChannel.NAME);

        rootView = new FrameLayout(activity);
        // The ad is shown through interstitialAd.show(activity), not inside this view, so a 1×1
        // placeholder is enough.
        rootView.setLayoutParams(new FrameLayout.LayoutParams(1, 1));
        rootView.setPadding(0, 0, 0, 0);

        // Construction joins the queue at once; the instance may wait until earlier instances
        // finish.
        enqueueLoad();
    }

    @Override
    public View getView() {
        return rootView;
    }

    /**
     * Leaves the queue, drops the ad and releases the turn. Nothing is sent to Dart.
     */
    @Override
    public void dispose() {
        disposed = true;
        synchronized (LOAD_QUEUE_LOCK) {
            // Removes a waiting instance so it never receives the turn; if this instance holds the
            // turn, finishInterstitialSlotLocked below releases it.
            waitingInstances.remove(this);
        }
        destroyInterstitial();
        finishInterstitialSlotLocked();
    }

    private void destroyInterstitial() {
        if (interstitialAd == null) {
            return;
        }
        try {
            interstitialAd.destroy();
        } catch (Throwable t) {
            Log.w(TAG, "destroy interstitial", t);
        }
        // Clearing the reference makes repeat calls no-ops and makes tryShow refuse to show.
        interstitialAd = null;
    }

    /**
     * Shows once, only after the ad was received and rendered, and never after dispose.
     */
    private void tryShow() {
        if (disposed || !loadSuccess || renderFail || interstitialShown || interstitialAd == null) {
            return;
        }
        // Marked before the call, so even a throwing show is never retried; a throw is reported as
        // show_failed and releases the turn.
        interstitialShown = true;
        try {
            interstitialAd.show(activity);
        } catch (Throwable t) {
            Log.w(TAG, "show interstitial", t);
            finishAfterFailure("show_failed", String.valueOf(t.getMessage()));
        }
    }

    // --- UnifiedInterstitialADListener ---

    @Override
    public void onADReceive() {
        // Receiving only records success; the show waits for onRenderSuccess.
        activity.runOnUiThread(() -> loadSuccess = true);
    }

    @Override
    public void onVideoCached() {
    }

    @Override
    public void onNoAD(AdError adError) {
        Log.d(TAG, "onNoAD code=" + adError.getErrorCode() + " msg=" + adError.getErrorMsg());
        // The detail is "code: message"; for example, code 5004 with message "no fill" gives
        // "5004: no fill".
        activity.runOnUiThread(() -> finishAfterFailure("load_failed",
                adError.getErrorCode() + ": " + adError.getErrorMsg()));
    }

    @Override
    public void onADOpened() {
    }

    @Override
    public void onADExposure() {
        // Exposure may fire more than once; notifyFlutterShownOnce filters repeats.
        activity.runOnUiThread(this::notifyFlutterShownOnce);
    }

    @Override
    public void onADClicked() {
    }

    @Override
    public void onADLeftApplication() {
    }

    @Override
    public void onADClosed() {
        // Destroys the ad, sends "finished" with reason "closed" and an empty detail, and then
        // passes the turn, so the next instance starts only after this one has reported.
        activity.runOnUiThread(() -> {
            destroyInterstitial();
            notifyFlutterInterstitialFinished("closed", "");
            finishInterstitialSlotLocked();
        });
    }

    // --- UnifiedInterstitialMediaListener ---

    @Override
    public void onVideoInit() {
    }

    @Override
    public void onVideoLoading() {
    }

    @Override
    public void onVideoReady(long durationMillis) {
    }

    @Override
    public void onVideoStart() {
    }

    @Override
    public void onVideoPause() {
    }

    @Override
    public void onVideoComplete() {
    }

    @Override
    public void onVideoError(AdError videoAdError) {
        Log.w(TAG, "onVideoError code=" + videoAdError.getErrorCode() + " msg=" + videoAdError.getErrorMsg());
    }

    @Override
    public void onVideoPageOpen() {
    }

    @Override
    public void onVideoPageClose() {
    }

    @Override
    public void onRenderSuccess() {
        // This is the only path that shows the ad, and tryShow's checks still apply.
        activity.runOnUiThread(this::tryShow);
    }

    @Override
    public void onRenderFail() {
        activity.runOnUiThread(() -> {
            // The flag is set before the failure report so nothing can show this ad afterwards.
            renderFail = true;
            finishAfterFailure("show_failed", "render_fail");
        });
    }

    /**
     * One instance at a time holds the load turn; the others wait in arrival order.
     */
    private void enqueueLoad() {
        synchronized (LOAD_QUEUE_LOCK) {
            // A free turn is taken immediately; otherwise instances wait in FIFO order.
            if (loadingInstance == null) {
                loadingInstance = this;
                startLoadLocked();
            } else {
                waitingInstances.addLast(this);
            }
        }
    }

    /** Caller holds LOAD_QUEUE_LOCK and has just made this instance loadingInstance. */
    private void startLoadLocked() {
        // ensureReady reports back through InterstitialReadyCallback, which moves both outcomes
        // onto the UI thread.
        GdtAdSdkManager.ensureReady(activity, new InterstitialReadyCallback(this));
    }

    private void doLoadInterstitial() {
        // Readiness can arrive after dispose; the turn is then passed on without a request.
        if (disposed || activity.isFinishing()) {
            // No message goes to Dart in this case; the turn is simply released.
            finishInterstitialSlotLocked();
            return;
        }
        if (TextUtils.isEmpty(posId)) {
            Log.w(TAG, "广告位为空,跳过插屏");
            // An empty slot id is reported to Dart as invalid_slot with an empty detail, and the
            // turn is released.
            finishAfterFailure("invalid_slot", "");
            return;
        }
        interstitialAd = new UnifiedInterstitialAD(activity, posId, this);
        // Registers this instance for video callbacks; among them only onVideoError does anything,
        // and it only logs.
        interstitialAd.setMediaListener(this);
        interstitialAd.loadAD();
    }

    private void notifyFlutterShownOnce() {
        // After dispose, no "shown" is sent; the flag is set before posting, so a second exposure
        // cannot queue a duplicate.
        if (disposed || shownNotifiedToFlutter) {
            return;
        }
        shownNotifiedToFlutter = true;
        // Flutter method channels are invoked on the platform main thread, hence the post to the
        // UI thread.
        activity.runOnUiThread(() -> {
            Map<String, Object> args = new HashMap<>();
            args.put("slotId", posId);
            flutterInterstitialChannel.invokeMethod(FlutterInterstitialCallbackChannel.METHOD_SHOWN, args,
                    new IgnoredResult());
        });
    }

    /**
     * Same payload as AdFlutterChannelInvoker.interstitialFinished: slotId, reason and detail.
     */
    private void notifyFlutterInterstitialFinished(String reason, String detail) {
        Map<String, Object> args = new HashMap<>();
        args.put("slotId", posId);
        args.put("reason", reason);
        // A null detail is sent as an empty string, matching AdFlutterChannelInvoker.
        args.put("detail", detail != null ? detail : "");
        activity.runOnUiThread(() -> {
            try {
                flutterInterstitialChannel.invokeMethod(FlutterInterstitialCallbackChannel.METHOD_FINISHED, args,
                        new IgnoredResult());
            } catch (Throwable t) {
                Log.w(TAG, "通知 Flutter finished 失败 detail=" + detail, t);
            }
        });
    }

    /**
     * Releases the turn if this instance holds it, and starts the oldest waiting instance.
     */
    private void finishInterstitialSlotLocked() {
        synchronized (LOAD_QUEUE_LOCK) {
            // Only the holder can release, so calling this twice, for example close followed by
            // dispose, is harmless.
            if (loadingInstance != this) {
                return;
            }
            loadingInstance = null;
            // The turn passes straight to the next waiter; with nobody waiting, loadingInstance
            // stays null and the next enqueueLoad starts at once.
            GdtUnifiedInterstitialPlatformView next = waitingInstances.pollFirst();
            if (next != null) {
                loadingInstance = next;
                next.startLoadLocked();
            }
        }
    }

    /** Drops the ad, reports the failure as finished, then releases the turn. */
    private void finishAfterFailure(String reason, String detail) {
        destroyInterstitial();
        notifyFlutterInterstitialFinished(reason, detail);
        finishInterstitialSlotLocked();
    }

    /**
     * Replies and errors from Dart are discarded.
     */
    private static final class IgnoredResult implements MethodChannel.Result {
        @Override
        public void success(Object result) {}

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {}

        @Override
        public void notImplemented() {}
    }

    private static class InterstitialReadyCallback implements GdtAdSdkManager.ReadyCallback {
        final GdtUnifiedInterstitialPlatformView platformView;

        InterstitialReadyCallback(GdtUnifiedInterstitialPlatformView platformView) {
            this.platformView = platformView;
        }

        @Override
        public void onReady() {
            this.platformView.activity
                    .runOnUiThread(() -> this.platformView.doLoadInterstitial());
        }

        @Override
        public void onFailed() {
            Log.w(TAG, "GDT SDK 未就绪,插屏失败");
            // A readiness failure is reported as sdk_not_ready and releases the turn.
            this.platformView.activity
                    .runOnUiThread(() -> this.platformView.finishAfterFailure("sdk_not_ready", ""));
        }
    }
}
