/*
 * Shows one native feed ad inside a Flutter platform view. The view starts as a centred spinner in
 * a container whose height is either fixed from the creation parameters or wraps its content. A
 * static, lock-guarded queue lets only one instance of this class request an ad at a time: the
 * constructor enqueues, and the turn passes to the next waiting instance when the ad is rendered,
 * when loading fails, or when the holder is disposed. After a successful load, the image and icon
 * bitmaps are fetched on a private single-thread executor, then the ad card is inflated and bound
 * on the UI thread. The disposed flag is checked at each hop, so a view torn down mid-load neither
 * renders nor keeps the turn.
 */
package com.umeng.sdk.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.dorlavex.app.R;

import com.umeng.sdk.config.UmAdSdkManager;
import com.umeng.sdk.utils.UmUtils;
import com.umeng.union.UMNativeAD;
import com.umeng.union.UMUnionSdk;
import com.umeng.union.api.UMAdConfig;
import com.umeng.union.api.UMUnionApi;
import com.umeng.union.widget.UMNativeLayout;
import com.umeng.union.widget.UMVideoView;

import io.flutter.plugin.platform.PlatformView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UmPangleFeedPlatformView implements PlatformView {

    private static final String TAG = "UmPangleFeedPlatformView";
    public static final String PARAM_SLOT_ID = "slotId";
    public static final String PARAM_CODE_ID = "codeId";
    public static final String PARAM_VIDEO_AUTOPLAY = "videoAutoplay";
    public static final String PARAM_HEIGHT = "height";

    private final Activity activity;
    private final FrameLayout rootView;
    private final ProgressBar loadingView;
    /**
     * Runs the blocking bitmap downloads off the UI thread. It is shut down in dispose; after
     * that, any new task submission throws, and onSuccess catches this.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final String slotId;
    private final boolean videoAutoplay;
    private final int fixedContainerHeightPx;
    private UMNativeAD nativeAd;
    private boolean disposed;

    /**
     * Shared by every instance of this class. loadingInstance is the one view whose request is in
     * flight, and waitingInstances holds the others in arrival order. Both are only read or
     * changed while holding this lock.
     */
    private static final Object LOAD_QUEUE_LOCK = new Object();
    private static UmPangleFeedPlatformView loadingInstance;
    private static final LinkedList<UmPangleFeedPlatformView> waitingInstances = new LinkedList<>();

    public UmPangleFeedPlatformView(final Activity activity, final Map<String, Object> params) {
        this.activity = activity;
        final String codeId = UmUtils.getStringParam(params, PARAM_CODE_ID, "");
        final String slot = UmUtils.getStringParam(params, PARAM_SLOT_ID, "");
        // codeId wins when non-empty; otherwise slotId is used. If both are empty, the id is empty
        // and enqueueFeedLoad rejects it.
        slotId = TextUtils.isEmpty(codeId) ? slot : codeId;
        final Object autoplay = params != null ? params.get(PARAM_VIDEO_AUTOPLAY) : null;
        // Autoplay is on unless the parameter is a Boolean false. A missing value gives true, and
        // so does a non-Boolean such as the string "false".
        videoAutoplay = !(autoplay instanceof Boolean) || (Boolean) autoplay;
        fixedContainerHeightPx = UmUtils.logicalHeightToPx(activity, UmUtils.getHeightParam(params, PARAM_HEIGHT));

        rootView = new FrameLayout(activity);
        // A height of zero or less makes the container wrap its content; a positive pixel value
        // fixes it.
        final int h = fixedContainerHeightPx <= 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : fixedContainerHeightPx;
        rootView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, h));
        rootView.setPadding(0, 0, 0, 0);
        rootView.setClipChildren(true);
        rootView.setClipToPadding(true);

        loadingView = new ProgressBar(activity);
        final FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        rootView.addView(loadingView, lp);
        loadingView.setVisibility(View.VISIBLE);

        // The SDK is initialised before the load request that follows.
        UmAdSdkManager.initIfNeeded(activity);
        enqueueFeedLoad();
    }

    /**
     * Turns on child and padding clipping for the whole subtree under the given view, so ad
     * content cannot draw outside the container Flutter sized. Views that are not ViewGroups are
     * left untouched.
     */
    private static void enableClippingChain(final View view) {
        if (!(view instanceof ViewGroup)) {
            return;
        }
        final ViewGroup group = (ViewGroup) view;
        group.setClipChildren(true);
        group.setClipToPadding(true);
        for (int i = 0; i < group.getChildCount(); i++) {
            enableClippingChain(group.getChildAt(i));
        }
    }

    /**
     * Walks the subtree and takes every SurfaceView out of the top-most and media-overlay layers,
     * so the surface is no longer placed above the window. Views that are neither a SurfaceView
     * nor a ViewGroup are left as they are.
     */
    private static void tuneEmbeddedSurfaceViews(final View view) {
        if (view instanceof SurfaceView) {
            final SurfaceView surface = (SurfaceView) view;
            // 取消 SurfaceView 的顶层 Z 序
            surface.setZOrderOnTop(false);
            surface.setZOrderMediaOverlay(false);
        } else if (view instanceof ViewGroup) {
            final ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                tuneEmbeddedSurfaceViews(group.getChildAt(i));
            }
        }
    }

    @Override
    public View getView() {
        return rootView;
    }

    @Override
    public void dispose() {
        // Set first so that callbacks still in flight see it and skip rendering.
        disposed = true;
        if (nativeAd != null) {
            // 暂停正在播放的视频
            if (nativeAd.getVideoPlayer() != null && nativeAd.getVideoPlayer().isPlaying()) {
                nativeAd.getVideoPlayer().pause();
            }
        }
        // Interrupts a running bitmap download and makes later execute calls throw. onSuccess
        // catches that and releases the load turn.
        executor.shutdownNow();
        // Removes a queued entry. If this view holds the turn, the turn goes to the next waiting
        // view; a view that already finished leaves the queue untouched.
        synchronized (LOAD_QUEUE_LOCK) {
            waitingInstances.remove(this);
            if (loadingInstance == this) {
                loadingInstance = null;
                startNextWaitingInstanceLocked();
            }
        }
    }

    /**
     * Starts the request at once when no instance is loading; otherwise appends this view to the
     * FIFO wait list. An empty slot id ends here, with the spinner hidden and no turn taken.
     */
    private void enqueueFeedLoad() {
        if (TextUtils.isEmpty(slotId)) {
            log("codeId / slotId 为空,无法请求信息流广告");
            activity.runOnUiThread(() -> loadingView.setVisibility(View.GONE));
            return;
        }
        synchronized (LOAD_QUEUE_LOCK) {
            if (loadingInstance == null) {
                loadingInstance = this;
                startFeedRequestLocked();
            } else {
                waitingInstances.addLast(this);
            }
        }
    }

    /**
     * Caller must hold LOAD_QUEUE_LOCK. Takes the oldest waiting view, gives it the turn and
     * starts its request; with an empty list the turn simply stays free.
     */
    private void startNextWaitingInstanceLocked() {
        final UmPangleFeedPlatformView next = waitingInstances.pollFirst();
        if (next != null) {
            loadingInstance = next;
            next.startFeedRequestLocked();
        }
    }

    /**
     * Runs with LOAD_QUEUE_LOCK held. A view disposed while waiting gives the turn straight on. A
     * chain of disposed views is therefore skipped one by one until a live view is found or the
     * list is empty.
     */
    private void startFeedRequestLocked() {
        if (disposed) {
            loadingInstance = null;
            startNextWaitingInstanceLocked();
            return;
        }
        UMUnionSdk.loadFeedAd(
                new UMAdConfig.Builder().setSlotId(slotId).build(),
                new UMUnionApi.AdLoadListener<UMNativeAD>() {
                    @Override
                    public void onSuccess(UMUnionApi.AdType adType, UMNativeAD nativeAD) {
                        // Disposed during the request: the ad is dropped and the turn is passed
                        // on.
                        if (disposed) {
                            finishFeedRequest();
                            return;
                        }
                        nativeAd = nativeAD;
                        log("信息流广告请求成功 slot=" + slotId);
                        bindAdListeners(nativeAD);
                        // The bitmap download runs on the executor; rendering and releasing the
                        // turn go back to the UI thread.
                        try {
                            executor.execute(() -> {
                                try {
                                    Bitmap image = null;
                                    // Video ads need only the icon; the large image is fetched for
                                    // image ads alone.
                                    if (!nativeAD.isVideo()) {
                                        image = UmUtils.getBitmap(nativeAD.getImageUrl());
                                    }
                                    final Bitmap icon = UmUtils.getBitmap(nativeAD.getIconUrl());
                                    final Bitmap imageBitmap = image;
                                    activity.runOnUiThread(() -> {
                                        try {
                                            if (!disposed) {
                                                setupAdView(nativeAD, imageBitmap, icon);
                                            }
                                        } finally {
                                            // Placed in finally so the turn is released even if
                                            // building the ad view throws.
                                            finishFeedRequest();
                                        }
                                    });
                                } catch (Throwable throwable) {
                                    Log.w(TAG, "load feed assets failed slot=" + slotId, throwable);
                                    activity.runOnUiThread(() -> {
                                        loadingView.setVisibility(View.GONE);
                                        finishFeedRequest();
                                    });
                                }
                            });
                        } catch (Throwable throwable) {
                            // Reached when dispose has already shut the executor down. The turn is
                            // released here because no task will run to release it.
                            Log.w(TAG, "executor rejected feed load slot=" + slotId, throwable);
                            finishFeedRequest();
                        }
                    }

                    @Override
                    public void onFailure(UMUnionApi.AdType adType, String message) {
                        log("信息流广告请求失败 slot=" + slotId + ":" + message);
                        // A load failure hides the spinner and frees the turn on the UI thread,
                        // leaving the container empty.
                        activity.runOnUiThread(() -> {
                            loadingView.setVisibility(View.GONE);
                            finishFeedRequest();
                        });
                    }
                });
    }

    /**
     * Releases the turn only when this view holds it. A late or repeated call, such as one after
     * dispose already passed the turn on, therefore cannot free another view's turn.
     */
    private void finishFeedRequest() {
        synchronized (LOAD_QUEUE_LOCK) {
            if (loadingInstance != this) {
                return;
            }
            loadingInstance = null;
            startNextWaitingInstanceLocked();
        }
    }

    /**
     * Attaches the SDK listeners. An ad error hides the spinner while the view is live. A ready
     * video starts playing only when autoplay is on and the view is not disposed.
     */
    private void bindAdListeners(final UMNativeAD display) {
        display.setAdEventListener(new UMUnionApi.AdEventListener() {
            @Override
            public void onExposed() {
                log("信息流曝光");
            }

            @Override
            public void onClicked(View view) {
                log("信息流点击");
            }

            @Override
            public void onError(int code, String message) {
                log("信息流出错 code:" + code + " msg:" + message);
                if (!disposed) {
                    activity.runOnUiThread(() -> loadingView.setVisibility(View.GONE));
                }
            }
        });

        display.setVideoListener(new UMUnionApi.VideoListener() {
            @Override
            public void onReady() {
                log("信息流视频准备完成");
                if (!disposed && display.getVideoPlayer() != null && videoAutoplay) {
                    display.getVideoPlayer().start();
                }
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onPause() {
            }

            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(String message) {
                log("信息流视频错误:" + message);
            }
        });
    }

    /**
     * Builds the ad card on the UI thread from the preloaded bitmaps and swaps it in for the
     * spinner. With a fixed container height the card fills it; otherwise it wraps its content.
     */
    private void setupAdView(final UMNativeAD display, final Bitmap imageBitmap, final Bitmap iconBitmap) {
        if (disposed) {
            return;
        }

        final UMNativeLayout adView = (UMNativeLayout) LayoutInflater.from(activity)
                .inflate(R.layout.pangle_feed_ad_layout, rootView, false);
        final int adH = fixedContainerHeightPx > 0
                ? ViewGroup.LayoutParams.MATCH_PARENT
                : ViewGroup.LayoutParams.WRAP_CONTENT;
        adView.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, adH));
        adView.setPadding(0, 0, 0, 0);

        // Only the card root is registered, so the whole card counts as the click area.
        final List<View> clickViews = new ArrayList<>();
        clickViews.add(adView);
        final UMVideoView videoView = adView.findViewById(R.id.ad_video);
        final ImageView imageView = adView.findViewById(R.id.ad_image);

        if (display.isVideo()) {
            display.getVideoPlayer();
            videoView.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.GONE);

            // Sizes the video to the screen width minus the padding dimension, keeping the ad's
            // aspect ratio. For example, a 1080 px screen, 40 px padding and a 1280x720 video give
            // a width of 1040 and a height of 1040*720/1280 = 585 px. When either reported
            // dimension is zero, 16:9 is assumed, which here also gives 585.
            int videoWidth = display.getVideoWidth();
            int videoHeight = display.getVideoHeight();
            if (videoWidth == 0 || videoHeight == 0) {
                videoWidth = 16;
                videoHeight = 9;
            }
            final int videoPadding = activity.getResources()
                    .getDimensionPixelSize(R.dimen.video_padding);
            final int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
            final ViewGroup.LayoutParams videoLayoutParams = videoView.getLayoutParams();
            // Kept at least 1 px, so padding as wide as the screen still leaves a positive width.
            videoLayoutParams.width = Math.max(1, screenWidth - videoPadding);
            videoLayoutParams.height = videoLayoutParams.width * videoHeight / videoWidth;
            videoView.setLayoutParams(videoLayoutParams);

            display.setVideoAutoplay(videoAutoplay);
            display.bindVideoView(videoView);
            // bindVideoView 之后再调整其新建的 SurfaceView
            tuneEmbeddedSurfaceViews(videoView);
        } else {
            videoView.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
            // With no bitmap, the image view keeps the layout's default size. Otherwise the height
            // follows the bitmap's aspect ratio at full screen width: a 1200x600 bitmap on a 1080
            // px screen gives 1080*600/1200 = 540 px, never less than 1.
            if (imageBitmap != null) {
                final ViewGroup.LayoutParams params = imageView.getLayoutParams();
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                params.height = Math.max(1, activity.getResources().getDisplayMetrics().widthPixels
                        * imageBitmap.getHeight() / imageBitmap.getWidth());
                imageView.setLayoutParams(params);
                imageView.setImageBitmap(imageBitmap);
            }
        }

        final TextView title = adView.findViewById(R.id.ad_tv_title);
        title.setText(display.getTitle());

        final TextView content = adView.findViewById(R.id.ad_tv_content);
        content.setText(display.getContent());

        final ImageView logoView = adView.findViewById(R.id.ad_logo);
        if (iconBitmap != null) {
            logoView.setVisibility(View.VISIBLE);
            logoView.setImageBitmap(iconBitmap);
        } else {
            logoView.setVisibility(View.GONE);
        }

        // Replaces the spinner and any earlier content with the card.
        rootView.removeAllViews();
        rootView.addView(adView);
        enableClippingChain(rootView);
        loadingView.setVisibility(View.GONE);
        // Binding happens after the card is attached to the container.
        display.bindView(activity, adView, clickViews);
        // Runs on a later UI-loop pass to repeat clipping and surface tuning for views attached
        // after this method returns. The work is skipped if the view was disposed in the meantime.
        rootView.post(() -> {
            if (!disposed) {
                enableClippingChain(rootView);
                if (display.isVideo()) {
                    final View nv = adView.findViewById(R.id.ad_video);
                    tuneEmbeddedSurfaceViews(nv);
                }
            }
        });
    }

    /**
     * Writes a debug log, skipping null or empty text.
     */
    private void log(String text) {
        if (!TextUtils.isEmpty(text)) {
            Log.d(TAG, text);
        }
    }
}
