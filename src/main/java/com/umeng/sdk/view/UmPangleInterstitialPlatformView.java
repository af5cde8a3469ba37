/*
 * Loads and shows one full-screen interstitial ad from a Flutter platform view and reports back
 * over a method channel. The embedded view is only a 1x1 container; the ad itself is shown on the
 * activity. As in the feed view, a static, lock-guarded FIFO lets one instance of this class load
 * at a time. Here, though, the turn is kept after a successful show until the ad closes or the
 * view is disposed. Flutter receives "shown" at most once, on first exposure, and "finished" with
 * a reason when loading or showing fails, when the slot is empty, or when the ad closes.
 */
package com.umeng.sdk.view;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.umeng.sdk.config.UmAdSdkManager;
import com.umeng.sdk.utils.UmUtils;
import com.umeng.union.UMUnionSdk;
import com.umeng.union.api.UMAdConfig;
import com.umeng.union.api.UMUnionApi;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.platform.PlatformView;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class UmPangleInterstitialPlatformView implements PlatformView {

    private static final String TAG = "PangleInterstitialPV";

    public static final String PARAM_SLOT_ID = "slotId";
    public static final String PARAM_CODE_ID = "codeId";
    public static final String CALLBACK_METHOD_FINISHED = "finished";
    public static final String CALLBACK_METHOD_SHOWN = "shown";
    public static final String REASON_CLOSED = "closed";
    public static final String REASON_SHOW_FAILED = "show_failed";
    public static final String REASON_LOAD_FAILED = "load_failed";
    public static final String REASON_ABORTED = "aborted";
    public static final String REASON_INVALID_SLOT = "invalid_slot";

    private static final Object LOAD_QUEUE_LOCK = new Object();
    private static UmPangleInterstitialPlatformView loadingInstance;
    private static final LinkedList<UmPangleInterstitialPlatformView> waitingInstances = new LinkedList<>();

    private final Activity activity;
    private final FrameLayout rootView;
    private final MethodChannel flutterInterstitialChannel;
    private final String slotId;
    private UMUnionApi.AdDisplay loadedDisplay;
    private boolean disposed;
    private boolean shownNotifiedToFlutter;

    public UmPangleInterstitialPlatformView(final Activity activity, final Map<String, Object> params,
                                            final BinaryMessenger binaryMessenger) {
        this.activity = activity;
        // Every instance opens its own handle on the same channel name, so Flutter receives
        // callbacks from all of them on one channel.
        flutterInterstitialChannel = new MethodChannel(binaryMessenger,
                "cn.dorlavex.app/interstitial_callback");

        // codeId 与 slotId 等效，可通过其一传入
        final String codeId = UmUtils.getStringParam(params, PARAM_CODE_ID, "");
        final String slot = UmUtils.getStringParam(params, PARAM_SLOT_ID, "");

        // codeId takes precedence over slotId; when both are empty, a fixed literal id is used.
        String resolved = "";
        if (!TextUtils.isEmpty(codeId)) {
            resolved = codeId;
        } else if (!TextUtils.isEmpty(slot)) {
            resolved = slot;
        }
        if (TextUtils.isEmpty(resolved)) {
            resolved = "YOUR_INTERSTITIAL_SLOT_ID";
        }
        slotId = resolved;

        rootView = new FrameLayout(activity);
        // 1x1 because the ad is shown on the activity and never added to this container.
        rootView.setLayoutParams(new FrameLayout.LayoutParams(1, 1));
        rootView.setPadding(0, 0, 0, 0);

        UmAdSdkManager.initIfNeeded(activity);

        enqueueInterstitialLoad();
    }

    @Override
    public View getView() {
        return rootView;
    }

    @Override
    public void dispose() {
        // Marks the instance ended, then leaves the queue or releases the turn, without sending
        // any Flutter callback.
        disposed = true;
        synchronized (LOAD_QUEUE_LOCK) {
            waitingInstances.remove(this);
            if (loadingInstance == this) {
                loadingInstance = null;
                startNextWaitingInstanceLocked();
            }
        }
    }

    /**
     * An empty slot ends the instance and reports invalid_slot. Releasing the slot has no effect
     * here because this view never held the turn.
     */
    private void enqueueInterstitialLoad() {
        if (TextUtils.isEmpty(slotId)) {
            log("codeId / slot_id 为空,无法请求插屏");
            finishAfterFailureOrSkipShow();
            notifyFlutterFinished(REASON_INVALID_SLOT);
            return;
        }
        synchronized (LOAD_QUEUE_LOCK) {
            if (loadingInstance == null) {
                loadingInstance = this;
                startInterstitialRequestLocked();
            } else {
                waitingInstances.addLast(this);
            }
        }
    }

    private void startNextWaitingInstanceLocked() {
        final UmPangleInterstitialPlatformView next = waitingInstances.pollFirst();
        if (next != null) {
            loadingInstance = next;
            next.startInterstitialRequestLocked();
        }
    }

    /**
     * Runs with LOAD_QUEUE_LOCK held, and a disposed view passes the turn on at once. Both SDK
     * callbacks move their work to the UI thread.
     */
    private void startInterstitialRequestLocked() {
        if (disposed) {
            loadingInstance = null;
            startNextWaitingInstanceLocked();
            return;
        }
        UMUnionSdk.loadInterstitialAd(new UMAdConfig.Builder()
                        .setSlotId(slotId)
                        .build(),
                new UMUnionApi.AdLoadListener<UMUnionApi.AdDisplay>() {
                    @Override
                    public void onSuccess(UMUnionApi.AdType adType, UMUnionApi.AdDisplay display) {
                        activity.runOnUiThread(() -> handleInterstitialLoaded(adType, display));
                    }

                    @Override
                    public void onFailure(UMUnionApi.AdType adType, String message) {
                        log("插屏加载失败 slot=" + slotId + " type=" + adType + " msg=" + message);
                        activity.runOnUiThread(() -> {
                            finishAfterFailureOrSkipShow();
                            notifyFlutterFinished(REASON_LOAD_FAILED);
                        });
                    }
                });
    }

    /**
     * Runs on the UI thread via onSuccess. The listeners are set before show, so they are in place
     * for the first exposure and for the close.
     */
    private void handleInterstitialLoaded(final UMUnionApi.AdType adType,
                                          final UMUnionApi.AdDisplay display) {
        if (disposed) {
            finishInterstitialSlotLocked();
            return;
        }
        loadedDisplay = display;
        loadedDisplay.setAdEventListener(new UMUnionApi.AdEventListener() {
            @Override
            public void onExposed() {
                log("onExposed");
                notifyFlutterShownOnce();
            }

            @Override
            public void onClicked(View view) {
                log("onClicked");
            }

            @Override
            public void onError(int code, String message) {
                log("onError code=" + code + " message=" + message);
            }
        });
        // Ends the instance before notifying. The finished call does not check disposed, so it is
        // still sent.
        loadedDisplay.setAdCloseListener(type -> {
            finishAfterClose();
            notifyFlutterFinished(REASON_CLOSED);
        });
        // Called from the UI thread, so this block runs immediately rather than being queued.
        activity.runOnUiThread(() -> {
            if (disposed) {
                finishInterstitialSlotLocked();
                return;
            }
            try {
                loadedDisplay = display;
                log("插屏加载完成，展示 type=" + adType);
                // A successful show does not release the turn; it stays with this instance until
                // the ad closes or the view is disposed.
                loadedDisplay.show(activity);
            } catch (Throwable throwable) {
                Log.w(TAG, "show interstitial failed slot=" + slotId, throwable);
                // A show failure releases the turn at once and reports show_failed.
                finishAfterFailureOrSkipShow();
                notifyFlutterFinished(REASON_SHOW_FAILED);
            }
        });
    }

    /**
     * 关闭后舍弃实例并释放代码位，不再复用。
     */
    private void finishAfterClose() {
        disposed = true;
        finishInterstitialSlotLocked();
        log("插屏已关闭，丢弃实例，不复用");
    }

    /** 加载失败或跳过展示：标记实例已结束并释放代码位 */
    private void finishAfterFailureOrSkipShow() {
        disposed = true;
        finishInterstitialSlotLocked();
    }

    /** 释放当前代码位并放行下一个等待加载的实例（由本实例持有 loadingInstance 权） */
    private void finishInterstitialSlotLocked() {
        // Takes the lock itself. It returns without effect when another view holds the turn, so
        // repeated or late calls change nothing.
        synchronized (LOAD_QUEUE_LOCK) {
            if (loadingInstance != this) {
                return;
            }
            loadingInstance = null;
            startNextWaitingInstanceLocked();
        }
    }

    /**
     * Sends "shown" to Flutter once per instance; later exposures, and any exposure after the
     * instance ended, are ignored. The flag is set before posting, so repeats are dropped even
     * before the first call is delivered.
     */
    private void notifyFlutterShownOnce() {
        if (disposed) {
            return;
        }
        if (shownNotifiedToFlutter) {
            return;
        }
        shownNotifiedToFlutter = true;
        log("通知 Flutter 插屏已展示");
        activity.runOnUiThread(() -> {
            try {
                if (disposed) {
                    return;
                }
                flutterInterstitialChannel.invokeMethod(CALLBACK_METHOD_SHOWN, null,
                        new IgnoredResult());
            } catch (Throwable throwable) {
                Log.w(TAG, "通知 Flutter shown 失败", throwable);
            }
        });
    }

    /**
     * Posts "finished" with a one-entry map such as reason=closed. Unlike the shown path, it does
     * not check disposed, so it still reaches Flutter after the failure and close paths mark the
     * instance ended.
     */
    private void notifyFlutterFinished(String tag) {
        final Map<String, Object> args = new HashMap<>();
        args.put("reason", tag);
        activity.runOnUiThread(() -> {
            try {
                flutterInterstitialChannel.invokeMethod(CALLBACK_METHOD_FINISHED, args,
                        new IgnoredResult());
            } catch (Throwable throwable) {
                Log.w(TAG, "通知 Flutter finished 失败 reason=" + tag, throwable);
            }
        });
    }

    /**
     * Result sink for channel calls; replies, errors and missing handlers on the Flutter side are
     * all ignored.
     */
    private static final class IgnoredResult implements MethodChannel.Result {

        @Override
        public void success(Object result) {
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
        }

        @Override
        public void notImplemented() {
        }
    }

    /**
     * Writes a debug log, skipping null or empty text.
     */
    private void log(String test) {
        if (TextUtils.isEmpty(test)) {
            return;
        }
        Log.d(TAG, test);
    }
}
