/*
 * Plays Baidu rewarded videos one at a time through a static FIFO queue guarded by LOCK.
 * enqueueLoadShow adds a job, and tryStartNextLocked starts it only when nothing is running. Each
 * started job waits for BaiduAdSdkManager.ensureReady, then startLoadShow loads a RewardVideoAd on
 * the UI thread and shows it once its video has downloaded. Show, play-completion and
 * reward-verify events are forwarded to the caller's RewardFlowListener on the UI thread. A close
 * or any failure goes through finishFlow to completeJob, which clears the running flag, reports
 * onFlowFinished and starts the next queued job.
 */
package com.quatatix.sdk.control;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.mobads.sdk.api.RewardVideoAd;
import com.quatatix.sdk.config.BaiduAdSdkManager;

import java.util.LinkedList;
import java.util.Map;

/** 百度激励视频:排队串行 + 展示 / 结束 / 播放完成 / 奖励校验回调。 */
public final class BaiduRewardVideoController {

    private static final String TAG = "BaiduRewardCtl";

    /**
     * Besides SDK messages, onFlowFinished can also receive empty_place_id, sdk_not_ready,
     * activity_dead, not_ready, show_failed or video_download_failed.
     */
    public interface RewardFlowListener {
        /**
         * @param reason 结束原因;用户关闭广告时为 null;失败时为 SDK 错误信息或 not_ready / show_failed 等。
         */
        void onFlowFinished(String reason);

        /**
         * 广告已展示给用户(百度 {@code onAdShow})。
         */
        default void onAdShown() {}

        /**
         * 视频播放完成(百度 {@code playCompletion})。
         */
        default void onPlayCompletion() {}

        /**
         * 激励到账校验(百度 {@code onRewardVerify}),参数原样转发。
         */
        void onRewardVerify(boolean verify, Map<String, Object> rewardInfoMap);
    }

    /**
     * userId and extraInfo are kept exactly as given. Null or empty values are simply not applied
     * to the ad later.
     */
    private static final class Pending {
        final Activity activity;
        final String placeId;
        final String userId;
        final String extraInfo;
        final RewardFlowListener flowListener;

        Pending(
                Activity activity,
                String placeId,
                String userId,
                String extraInfo,
                RewardFlowListener flowListener) {
            this.activity = activity;
            this.placeId = placeId;
            this.userId = userId;
            this.extraInfo = extraInfo;
            this.flowListener = flowListener;
        }
    }

    /**
     * LOCK guards both QUEUE and running. running stays true from dequeue until completeJob, so at
     * most one rewarded video is loading or showing at a time.
     */
    private static final Object LOCK = new Object();
    private static final LinkedList<Pending> QUEUE = new LinkedList<>();
    private static boolean running;

    private BaiduRewardVideoController() {}

    public static void enqueueLoadShow(
            Activity activity,
            String placeId,
            String userId,
            String extraInfo,
            RewardFlowListener flowListener) {
        // A null activity drops the request with no callback, since there is no UI thread to post
        // the result to.
        if (activity == null) {
            return;
        }
        // An empty place id reports empty_place_id at once and is never queued.
        if (TextUtils.isEmpty(placeId)) {
            if (flowListener != null) {
                activity.runOnUiThread(() -> flowListener.onFlowFinished("empty_place_id"));
            }
            return;
        }
        synchronized (LOCK) {
            QUEUE.addLast(new Pending(activity, placeId, userId, extraInfo, flowListener));
            tryStartNextLocked();
        }
    }

    /**
     * Must be called with LOCK held. It does nothing while a job runs or the queue is empty;
     * otherwise it marks running before readiness is requested, so no second job can start in the
     * meantime.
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
        final String userId = pending.userId;
        final String extraInfo = pending.extraInfo;
        final RewardFlowListener flowListener = pending.flowListener;
        BaiduAdSdkManager.ensureReady(
                activity,
                new BaiduAdSdkManager.ReadyCallback() {
                    @Override
                    public void onReady() {
                        // Whatever thread reports readiness, loading runs on the UI thread.
                        activity.runOnUiThread(() -> startLoadShow(activity, placeId, userId, extraInfo, flowListener));
                    }

                    @Override
                    public void onFailed() {
                        Log.w(TAG, "SDK 未就绪,激励跳过");
                        completeJob(activity, flowListener, "sdk_not_ready");
                    }
                });
    }

    /**
     * Creates one RewardVideoAd per job and starts loading it; the listener then drives both
     * showing and finishing. adRef is cleared when the flow finishes, which also stops a later
     * download callback from showing the ad.
     */
    private static void startLoadShow(
            Activity activity,
            String placeId,
            String userId,
            String extraInfo,
            RewardFlowListener flowListener) {
        // The activity may have gone away while the job waited; the job then ends without loading.
        if (activity.isFinishing() || activity.isDestroyed()) {
            completeJob(activity, flowListener, "activity_dead");
            return;
        }
        RewardVideoAd[] adRef = new RewardVideoAd[1];

        RewardVideoAd.RewardVideoAdListener listener =
                new RewardVideoAd.RewardVideoAdListener() {
                    // shown limits the job to one show call. finished makes finishFlow complete
                    // the job only once, even if close and failure callbacks both arrive.
                    private boolean shown;
                    private boolean finished;

                    // Only drops the reference to the ad; no destroy call is made on it here.
                    private void finishFlow(String reason) {
                        if (finished) {
                            return;
                        }
                        finished = true;
                        adRef[0] = null;
                        completeJob(activity, flowListener, reason);
                    }

                    @Override
                    public void onAdLoaded() {}

                    @Override
                    public void onAdShow() {
                        // Forwarded events are posted as they arrive, with no deduplication.
                        if (flowListener != null) {
                            activity.runOnUiThread(flowListener::onAdShown);
                        }
                    }

                    @Override
                    public void onAdClick() {}

                    @Override
                    public void onAdClose(float showTime) {
                        // A null reason marks a user close, as RewardFlowListener documents.
                        finishFlow(null);
                    }

                    @Override
                    public void onAdFailed(String message) {
                        Log.d(TAG, "onAdFailed " + message);
                        finishFlow(message);
                    }

                    @Override
                    public void onVideoDownloadSuccess() {
                        // Showing waits until the video has downloaded. It is skipped once shown or
                        // once finished; an activity going away ends the job instead.
                        if (shown || adRef[0] == null) {
                            return;
                        }
                        if (activity.isFinishing() || activity.isDestroyed()) {
                            finishFlow("activity_dead");
                            return;
                        }
                        // If the ad is not ready, the job ends with not_ready instead of waiting
                        // for another download event.
                        if (!adRef[0].isReady()) {
                            finishFlow("not_ready");
                            return;
                        }
                        shown = true;
                        try {
                            adRef[0].show(activity);
                        } catch (Throwable e) {
                            Log.e(TAG, "show reward", e);
                            finishFlow("show_failed");
                        }
                    }

                    @Override
                    public void onVideoDownloadFailed() {
                        finishFlow("video_download_failed");
                    }

                    @Override
                    public void playCompletion() {
                        if (flowListener != null) {
                            activity.runOnUiThread(flowListener::onPlayCompletion);
                        }
                    }

                    @Override
                    public void onRewardVerify(boolean verify, Map<String, Object> info) {
                        // verify and the info map are passed on unchanged, on the UI thread.
                        if (flowListener != null) {
                            activity.runOnUiThread(
                                    () -> flowListener.onRewardVerify(verify, info));
                        }
                    }

                    @Override
                    public void onAdSkip(float playScale) {}
                };

        RewardVideoAd ad = new RewardVideoAd(activity, placeId, listener);
        adRef[0] = ad;

        // Empty user id or extra info are left unset on the ad.
        if (!TextUtils.isEmpty(userId)) {
            ad.setUserId(userId);
        }
        if (!TextUtils.isEmpty(extraInfo)) {
            ad.setExtraInfo(extraInfo);
        }
        ad.load();
    }

    /**
     * Called once per job. It clears running, then reports the reason on the UI thread, or
     * directly with exceptions swallowed if the activity is destroyed. Only after that does it
     * start the next queued job.
     */
    private static void completeJob(
            Activity activity,
            RewardFlowListener flowListener,
            String flowFinishedReason) {
        synchronized (LOCK) {
            running = false;
        }
        if (flowListener != null) {
            Runnable r = () -> flowListener.onFlowFinished(flowFinishedReason);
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
