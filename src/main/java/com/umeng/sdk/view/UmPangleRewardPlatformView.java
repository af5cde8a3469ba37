/*
 * Runs rewarded video ads for a Flutter platform view whose own view is only a 1×1 placeholder.
 * The constructor resolves the slot id, initializes the SDK and adds the instance to a static FIFO
 * queue guarded by LOAD_QUEUE_LOCK. startNextWaitingInstanceLocked promotes the queue head into
 * loadingInstance only while that slot is empty, so at most one instance loads or shows at a time.
 * Load results move to the UI thread, where the ad is shown and its exposure, reward and close
 * events go to Flutter over the um_pangle_reward method channel. Closing, a failed load and
 * dispose all free the slot and start the next waiting instance.
 */
package com.umeng.sdk.view;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.umeng.sdk.config.UmAdSdkManager;
import com.umeng.sdk.utils.UmUtils;
import com.umeng.union.UMRewardAD;
import com.umeng.union.api.UMUnionApi;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.platform.PlatformView;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * 激励视频 PlatformView。
 * <p>
 * 布局为 1px 的占位 View；激励广告经静态串行队列依次加载，
 * 同一时刻只有一个实例在加载或展示。
 */
public class UmPangleRewardPlatformView implements PlatformView {
    private static final String TAG = "UmPangleRewardPlatformView";
    private static final String CHANNEL_NAME_REWARD = "um_pangle_reward";

    // Flutter → Native 入参 key
    public static final String PARAM_CODE_ID = "codeId";
    public static final String PARAM_SLOT_ID = "slotId";

    // Native → Flutter 回调 method
    public static final String CALLBACK_METHOD_SHOWN = "shown";
    public static final String CALLBACK_METHOD_REWARD = "reward";
    public static final String CALLBACK_METHOD_FINISHED = "finished";

    // finished 回调的 reason
    public static final String REASON_CLOSED = "closed";
    public static final String REASON_ABORTED = "aborted";
    public static final String REASON_SHOW_FAILED = "show_failed";
    public static final String REASON_LOAD_FAILED = "load_failed";
    public static final String REASON_INVALID_SLOT = "invalid_slot";

    /**
     * Waiting instances in arrival order: enqueueRewardLoad appends at the tail and
     * startNextWaitingInstanceLocked takes from the head; it is touched only while LOAD_QUEUE_LOCK
     * is held.
     */
    private static final LinkedList<UmPangleRewardPlatformView> waitingInstances =
            new LinkedList<>();
    /**
     * The single instance whose load or show is in progress; null means the queue head may start.
     * It is read and written only under LOAD_QUEUE_LOCK.
     */
    private static UmPangleRewardPlatformView loadingInstance;
    private static final Object LOAD_QUEUE_LOCK = new Object();

    private final FrameLayout rootView;
    private final Activity activity;
    private final BinaryMessenger messenger;
    private final String slotId;
    /**
     * Makes the shown callback go to Flutter only once per instance, even if onExposed fires
     * again.
     */
    private boolean shownNotifiedToFlutter;
    /**
     * Set by dispose; it stops a disposed instance from being queued and makes handleRewardLoaded
     * drop a load that finishes afterwards.
     */
    private boolean disposed;
    /**
     * The ad currently being shown. onDismissed clears it only while it is still the same object,
     * and dispose also clears it.
     */
    private UMRewardAD loadedReward;

    private void log(String message) {
        Log.d(TAG, message);
    }

    public UmPangleRewardPlatformView(final Activity activity,
                                      final Map<String, Object> creationParams,
                                      final BinaryMessenger messenger) {
        this.activity = activity;
        this.messenger = messenger;
        // Slot id priority is codeId, then slotId, then a fixed default: codeId "" with slotId
        // "abc" gives "abc", and both empty gives the constant below.
        String codeId = UmUtils.getStringParam(creationParams, PARAM_CODE_ID, "");
        String slotParam = UmUtils.getStringParam(creationParams, PARAM_SLOT_ID, "");
        String resolvedSlotId = "";
        if (!TextUtils.isEmpty(codeId)) {
            resolvedSlotId = codeId;
        } else if (!TextUtils.isEmpty(slotParam)) {
            resolvedSlotId = slotParam;
        }
        if (TextUtils.isEmpty(resolvedSlotId)) {
            resolvedSlotId = "100009388";
        }
        this.slotId = resolvedSlotId;

        rootView = new FrameLayout(activity);
        // The 1×1 size keeps the platform view from taking visible space, because the ad opens its
        // own page through showAdPage.
        rootView.setLayoutParams(new FrameLayout.LayoutParams(1, 1));

        // The SDK must be initialized first, because enqueueRewardLoad can call loadReward at once
        // when no other instance is loading.
        UmAdSdkManager.initIfNeeded(activity);
        enqueueRewardLoad();
    }

    @Override
    public View getView() {
        return rootView;
    }

    @Override
    public void dispose() {
        // Set before taking the lock, so a load result that arrives later is ignored in
        // handleRewardLoaded.
        disposed = true;
        synchronized (LOAD_QUEUE_LOCK) {
            // Covers both states: a waiting instance leaves the queue, and the loading instance
            // gives up the slot. If another instance holds the slot, the call to
            // startNextWaitingInstanceLocked changes nothing.
            waitingInstances.remove(this);
            if (loadingInstance == this) {
                loadingInstance = null;
            }
            loadedReward = null;
            startNextWaitingInstanceLocked();
        }
    }

    private void enqueueRewardLoad() {
        synchronized (LOAD_QUEUE_LOCK) {
            if (disposed) {
                return;
            }
            waitingInstances.add(this);
            startNextWaitingInstanceLocked();
        }
    }

    /**
     * Called while LOAD_QUEUE_LOCK is held. loadReward only starts the request, and each listener
     * method posts its work to the UI thread with runOnUiThread.
     */
    private void startRewardRequestLocked() {
        UMUnionApi.loadReward(activity, slotId, new UMUnionApi.AdLoadListener<UMRewardAD>() {
            @Override
            public void onSuccess(final UMUnionApi.AdType adType, final UMRewardAD reward) {
                activity.runOnUiThread(() -> handleRewardLoaded(adType, reward));
            }

            @Override
            public void onFailure(final UMUnionApi.AdType adType, final String msg) {
                log("激励加载失败 slot=" + slotId + " type=" + adType + " msg=" + msg);
                activity.runOnUiThread(() -> {
                    // The slot is freed before Flutter hears load_failed, so the next queued
                    // instance does not wait on the Dart side.
                    finishAfterFailureOrSkipShow();
                    notifyFlutterFinished(REASON_LOAD_FAILED);
                });
            }
        });
    }

    /**
     * 在主线程展示已加载的激励广告。
     */
    private void handleRewardLoaded(UMUnionApi.AdType adType, UMRewardAD reward) {
        if (disposed) {
            // A view disposed during the load has already passed its turn on; the ad is dropped.
            return;
        }
        if (reward == null) {
            log("激励加载成功但广告对象为空 slot=" + slotId);
            finishAfterFailureOrSkipShow();
            notifyFlutterFinished(REASON_LOAD_FAILED);
            return;
        }
        final UMRewardAD rewardAd = reward;
        loadedReward = reward;
        // The listener is attached before showAdPage so that events from the shown page reach it.
        rewardAd.setAdInteractionListener(new UMUnionApi.RewardAdListener() {
            @Override
            public void onExposed() {
                log("激励 onExposed");
                notifyFlutterShownOnce();
            }

            @Override
            public void onClicked(View clickView) {
                log("激励 onClicked");
            }

            @Override
            public void onError(int code, String message) {
                log("激励 onError code=" + code + " msg=" + message);
            }

            @Override
            public void onDismissed() {
                log("激励 onDismissed");
                synchronized (LOAD_QUEUE_LOCK) {
                    // Compared by identity, so an ad that dispose already cleared, or one that was
                    // replaced, is left alone.
                    if (loadedReward == rewardAd) {
                        loadedReward = null;
                    }
                }
                // The slot is freed before closed is sent, the same order as the failure path.
                finishAfterClose();
                notifyFlutterFinished(REASON_CLOSED);
            }

            @Override
            public void onReward(final boolean verify, final Map<String, Object> data) {
                log("激励 onReward valid=" + verify);
                notifyFlutterReward(verify, data);
            }
        });
        rewardAd.showAdPage();
    }

    private void notifyFlutterShownOnce() {
        if (shownNotifiedToFlutter) {
            return;
        }
        shownNotifiedToFlutter = true;
        // A new MethodChannel is built on each call under the same name; invokeMethod always runs
        // on the UI thread.
        activity.runOnUiThread(() -> new MethodChannel(messenger, CHANNEL_NAME_REWARD)
                .invokeMethod(CALLBACK_METHOD_SHOWN, null));
    }

    private void notifyFlutterReward(final boolean verify, final Map<String, Object> data) {
        activity.runOnUiThread(() -> {
            Map<String, Object> argument = new HashMap<>();
            argument.put("verify", verify);
            // A null reward map is replaced by an empty one, so Flutter always receives a map
            // under data.
            argument.put("data", data != null ? data : new HashMap<>());
            new MethodChannel(messenger, CHANNEL_NAME_REWARD)
                    .invokeMethod(CALLBACK_METHOD_REWARD, argument);
        });
    }

    private void notifyFlutterFinished(final String reason) {
        activity.runOnUiThread(() -> {
            Map<String, Object> argument = new HashMap<>();
            // A null reason is reported as closed.
            argument.put("reason", reason != null ? reason : REASON_CLOSED);
            new MethodChannel(messenger, CHANNEL_NAME_REWARD)
                    .invokeMethod(CALLBACK_METHOD_FINISHED, argument);
        });
    }

    /**
     * Takes the lock itself because it is reached from UI-thread callbacks. Java locks are
     * reentrant, so a caller that already holds the lock could also call it.
     */
    private void finishRewardSlotLocked() {
        synchronized (LOAD_QUEUE_LOCK) {
            if (loadingInstance == this) {
                loadingInstance = null;
            }
            startNextWaitingInstanceLocked();
        }
    }

    // 仅在没有实例加载时，让队首实例开始加载
    private void startNextWaitingInstanceLocked() {
        // While another instance is busy, nothing starts; that instance's own finish or dispose
        // starts the next one later.
        if (loadingInstance != null) {
            return;
        }
        UmPangleRewardPlatformView next = waitingInstances.pollFirst();
        if (next == null) {
            return;
        }
        loadingInstance = next;
        // loadingInstance is set before the request starts, so callbacks that arrive later see
        // this instance as the holder.
        next.startRewardRequestLocked();
    }

    /**
     * The close path and the failure path both free the slot in the same way.
     */
    private void finishAfterClose() {
        finishRewardSlotLocked();
    }

    private void finishAfterFailureOrSkipShow() {
        finishRewardSlotLocked();
    }
}
