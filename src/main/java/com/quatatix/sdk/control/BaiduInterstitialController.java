/*
 * Runs Baidu express interstitial ads one at a time across the whole process, through a static
 * FIFO queue guarded by LOCK. enqueueLoadShow appends a job, and tryStartNextLocked starts the
 * head job only when none is running. A started job waits for BaiduAdSdkManager.ensureReady, then
 * startLoadShow runs on the UI thread: it creates and loads one ad, shows it once cached, and maps
 * each terminal SDK callback to a reason string. Every job ends in completeJob, which clears the
 * running flag, reports onFinished and then starts the next queued job, so the queue only advances
 * when a job finishes.
 */
package com.quatatix.sdk.control;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.mobads.sdk.api.ExpressInterstitialAd;
import com.baidu.mobads.sdk.api.ExpressInterstitialListener;
import com.quatatix.sdk.config.BaiduAdSdkManager;

import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicBoolean;

/** 百度插屏:全局排队 + 全局互斥(同一时刻最多一条插屏在展示/加载)。 */
public final class BaiduInterstitialController {

    private static final String TAG = "BaiduInterstitialCtl";

    /**
     * Callbacks to the caller of enqueueLoadShow. onShown is posted to the UI thread at most once
     * per job. onFinished receives the ending reason, such as invalid_slot, sdk_not_ready,
     * activity_dead, show_failed, cache_failed, exposure_failed, closed, ad_failed or no_fill.
     */
    public interface InterstitialFlowListener {
        default void onShown() {}

        void onFinished(String reason);
    }

    /**
     * Captures everything a queued request needs so the job can start later, after earlier jobs
     * finish.
     */
    private static final class Pending {
        final Activity activity;
        final String placeId;
        final InterstitialFlowListener listener;

        Pending(Activity activity, String placeId, InterstitialFlowListener listener) {
            this.activity = activity;
            this.placeId = placeId;
            this.listener = listener;
        }
    }

    /**
     * LOCK guards both QUEUE and running. running is true from the moment a job is taken off the
     * queue until completeJob clears it.
     */
    private static final Object LOCK = new Object();
    private static final LinkedList<Pending> QUEUE = new LinkedList<>();
    private static boolean running;

    private BaiduInterstitialController() {}

    public static void enqueueLoadShow(
            Activity activity,
            String placeId,
            InterstitialFlowListener listener) {
        // A null activity drops the request with no callback, because there is no UI thread to
        // post to.
        if (activity == null) {
            return;
        }
        // An empty place id reports invalid_slot without queuing, so it never occupies the queue.
        if (TextUtils.isEmpty(placeId)) {
            if (listener != null) {
                activity.runOnUiThread(
                        () -> listener.onFinished("invalid_slot"));
            }
            return;
        }
        // Adding and starting under one lock stops two callers from both seeing running as false
        // and starting two jobs.
        synchronized (LOCK) {
            QUEUE.addLast(new Pending(activity, placeId, listener));
            tryStartNextLocked();
        }
    }

    /**
     * Must be called with LOCK held. It returns while a job runs or the queue is empty; otherwise
     * it marks running before asking for SDK readiness, so nothing else starts until completeJob.
     */
    private static void tryStartNextLocked() {
        if (running) {
            return;
        }
        Pending pending = QUEUE.pollFirst();
        if (pending == null) {
            return;
        }
        running = true;
        final Activity activity = pending.activity;
        final String placeId = pending.placeId;
        final InterstitialFlowListener listener = pending.listener;
        BaiduAdSdkManager.ensureReady(
                activity,
                new BaiduAdSdkManager.ReadyCallback() {
                    @Override
                    public void onReady() {
                        // Loading and showing always happen on the UI thread, whatever thread the
                        // ready callback arrives on.
                        activity.runOnUiThread(() -> startLoadShow(activity, placeId, listener));
                    }

                    @Override
                    public void onFailed() {
                        Log.w(TAG, "SDK 未就绪,插屏跳过");
                        completeJob(activity, listener, "sdk_not_ready");
                    }
                });
    }

    /**
     * Builds a fresh ad for each job. adHolder lets the listener, which is created before the ad,
     * reach and destroy it. shownSent limits onShown to one notification, since both a successful
     * show call and the exposure callback report it.
     */
    private static void startLoadShow(
            Activity activity,
            String placeId,
            InterstitialFlowListener flowListener) {
        // The activity may have finished while the job waited in the queue or for the SDK; the job
        // then ends without loading anything.
        if (activity.isFinishing() || activity.isDestroyed()) {
            completeJob(activity, flowListener, "activity_dead");
            return;
        }
        ExpressInterstitialAd[] adHolder = new ExpressInterstitialAd[1];
        AtomicBoolean shownSent = new AtomicBoolean(false);

        ExpressInterstitialListener listener =
                new ExpressInterstitialListener() {
                    // terminal makes finishOne act once, so a job completes exactly once even when
                    // the SDK reports several terminal events.
                    private boolean terminal;
                    private boolean showAttempted;

                    private void notifyFlutterShownOnce() {
                        if (flowListener == null) {
                            return;
                        }
                        if (shownSent.compareAndSet(false, true)) {
                            activity.runOnUiThread(flowListener::onShown);
                        }
                    }

                    // Destroys the ad, clears the holder and completes the job. Destroy errors are
                    // swallowed so that completeJob still runs and the queue keeps moving.
                    private void finishOne(String reason) {
                        if (terminal) {
                            return;
                        }
                        terminal = true;
                        ExpressInterstitialAd ad = adHolder[0];
                        if (ad != null) {
                            try {
                                ad.destroy();
                            } catch (Throwable ignored) {
                            }
                            adHolder[0] = null;
                        }
                        completeJob(activity, flowListener, reason);
                    }

                    @Override
                    public void onADLoaded() {}

                    @Override
                    public void onAdCacheSuccess() {
                        // Only one show per job, and never into a finishing or destroyed activity,
                        // which ends the job instead. A later callback can still re-enter here, so
                        // the flag is what prevents a double show.
                        if (showAttempted) {
                            return;
                        }
                        if (activity.isFinishing() || activity.isDestroyed()) {
                            finishOne("activity_dead");
                            return;
                        }
                        showAttempted = true;
                        try {
                            adHolder[0].show(activity);
                            // Notifies as soon as show returns without throwing, without waiting
                            // for exposure; a later onADExposed is absorbed by shownSent.
                            notifyFlutterShownOnce();
                        } catch (Throwable e) {
                            Log.e(TAG, "show interstitial", e);
                            finishOne("show_failed");
                        }
                    }

                    @Override
                    public void onAdCacheFailed() {
                        finishOne("cache_failed");
                    }

                    @Override
                    public void onAdClick() {}

                    @Override
                    public void onADExposed() {
                        notifyFlutterShownOnce();
                    }

                    @Override
                    public void onADExposureFailed() {
                        // A failure after the ad is shown ends the job the same way a close does,
                        // only with a different reason.
                        finishOne("exposure_failed");
                    }

                    @Override
                    public void onAdClose() {
                        finishOne("closed");
                    }

                    @Override
                    public void onLpClosed() {}

                    @Override
                    public void onAdFailed(int code, String message) {
                        Log.d(TAG, "onAdFailed " + code + " " + message);
                        finishOne("ad_failed");
                    }

                    @Override
                    public void onNoAd(int code, String message) {
                        Log.d(TAG, "onNoAd " + code + " " + message);
                        finishOne("no_fill");
                    }
                };

        // The ad is built with the application context; the activity is used only when calling
        // show.
        ExpressInterstitialAd ad =
                new ExpressInterstitialAd(activity.getApplicationContext(), placeId);
        adHolder[0] = ad;
        ad.setLoadListener(listener);
        ad.load();
    }

    /**
     * Called once per job. It clears running first, outside any listener call. The caller is then
     * told on the UI thread, or directly with exceptions swallowed if the activity is already
     * destroyed, and only after that is the next queued job started.
     */
    private static void completeJob(
            Activity activity,
            InterstitialFlowListener listener,
            String reason) {
        synchronized (LOCK) {
            running = false;
        }
        if (listener != null) {
            Runnable r = () -> listener.onFinished(reason);
            if (activity != null && !activity.isDestroyed()) {
                activity.runOnUiThread(r);
            } else {
                try {
                    r.run();
                } catch (Throwable ignored) {
                }
            }
        }
        synchronized (LOCK) {
            tryStartNextLocked();
        }
    }
}
