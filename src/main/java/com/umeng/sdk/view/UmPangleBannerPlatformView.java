/*
 * Shows one native banner ad inside a Flutter platform view. The constructor reads the slot and
 * height from the creation map, inflates the layout, initializes the SDK and queues a load. A
 * static queue guarded by LOAD_QUEUE_LOCK lets one instance request at a time, and each request
 * ends in finishNativeBannerRequest, which passes the turn to the next waiting instance. On
 * success the image is fetched on the instance's own executor, then setupAdView runs on the UI
 * thread to show the image or video and bind the ad, while dispose sets a flag checked at each
 * step, stops the executor and releases the turn.
 */
package com.umeng.sdk.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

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

/**
 * 原生广告 Banner 容器：与信息流视图共用同一套串行加载方式（各自一把锁）。
 */
public class UmPangleBannerPlatformView implements PlatformView {
    /**
     * Keys read from the Flutter creation params; a non-empty codeId wins over slotId.
     */
    public static final String PARAM_CODE_ID = "codeId";
    public static final String PARAM_SLOT_ID = "slotId";
    public static final String PARAM_HEIGHT = "height";

    private static final String TAG = "UmPangleBannerPlatformView";
    private static final Object LOAD_QUEUE_LOCK = new Object();
    /**
     * Instances waiting for their turn, in arrival order; changed only while holding
     * LOAD_QUEUE_LOCK, like loadingInstance.
     */
    private static final LinkedList<UmPangleBannerPlatformView> waitingInstances = new LinkedList<>();
    /**
     * The one instance whose request is in flight, or null when none is.
     */
    private static UmPangleBannerPlatformView loadingInstance;

    private final Activity activity;
    private final View rootView;
    private final UMNativeLayout nativeLayout;
    private final ImageView imageView;
    private final UMVideoView videoView;
    /**
     * One worker per instance, so each instance fetches at most one image at a time and dispose
     * stops only its own work.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final String slotId;
    /**
     * 0 when no positive height was passed, which leaves the layout's inflated height in place.
     */
    private final int fixedHeightPx;

    private UMNativeAD nativeAd;
    /**
     * Checked at each step of a load so a disposed view neither draws nor keeps the queue blocked.
     */
    private boolean disposed;

    public UmPangleBannerPlatformView(Activity activity, Map<String, Object> params) {
        this.activity = activity;
        String codeId = UmUtils.getStringParam(params, PARAM_CODE_ID, "");
        String slot = UmUtils.getStringParam(params, PARAM_SLOT_ID, "");
        // For example, codeId "" and slotId "x" gives "x"; if both are empty,
        // enqueueNativeBannerLoad logs and never requests.
        this.slotId = TextUtils.isEmpty(codeId) ? slot : codeId;
        fixedHeightPx = UmUtils.logicalHeightToPx(activity, UmUtils.getHeightParam(params, PARAM_HEIGHT));
        rootView = LayoutInflater.from(activity).inflate(R.layout.pangle_native_banner_view,
                null, false);
        nativeLayout = rootView.findViewById(R.id.native_ad);
        imageView = rootView.findViewById(R.id.image);
        videoView = rootView.findViewById(R.id.video);
        if (rootView instanceof ViewGroup) {
            ((ViewGroup) rootView).setPadding(0, 0, 0, 0);
        }
        nativeLayout.setPadding(0, 0, 0, 0);
        // Clipping on every ViewGroup keeps ad content inside the bounds Flutter gives the
        // platform view.
        enableClippingChain(rootView);

        // The SDK is initialized before the load is queued, as in the feed view.
        UmAdSdkManager.initIfNeeded(activity);
        enqueueNativeBannerLoad();
    }

    /**
     * Turns off on-top and media-overlay Z-ordering for every SurfaceView in the tree, so a video
     * surface is not layered above the window's other content.
     */
    private static void tuneEmbeddedSurfaceViews(View view) {
        if (view instanceof SurfaceView) {
            SurfaceView surface = (SurfaceView) view;
            surface.setZOrderOnTop(false);
            surface.setZOrderMediaOverlay(false);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                tuneEmbeddedSurfaceViews(group.getChildAt(i));
            }
        }
    }

    private static void enableClippingChain(View view) {
        if (!(view instanceof ViewGroup)) {
            return;
        }
        ViewGroup group = (ViewGroup) view;
        group.setClipChildren(true);
        group.setClipToPadding(true);
        for (int i = 0; i < group.getChildCount(); i++) {
            enableClippingChain(group.getChildAt(i));
        }
    }

    @Override
    public View getView() {
        return rootView;
    }

    @Override
    public void dispose() {
        disposed = true;
        if (nativeAd != null && nativeAd.getVideoPlayer() != null) {
            nativeAd.getVideoPlayer().pause();
        }
        // Interrupts a running bitmap download; a later execute is rejected, and BannerLoadListener catches that.
        executor.shutdownNow();
        // If this instance held the turn it is passed on here; if not, the load callback later
        // finds loadingInstance is not this and leaves the queue alone.
        synchronized (LOAD_QUEUE_LOCK) {
            waitingInstances.remove(this);
            if (loadingInstance == this) {
                loadingInstance = null;
                startNextWaitingInstanceLocked();
            }
        }
    }

    private void enqueueNativeBannerLoad() {
        if (TextUtils.isEmpty(slotId)) {
            log("codeId / slotId 为空,无法请求 Banner 广告");
            return;
        }
        synchronized (LOAD_QUEUE_LOCK) {
            // The first caller with no request in flight starts at once; others wait in order.
            if (loadingInstance == null) {
                loadingInstance = this;
                startNativeBannerRequestLocked();
            } else {
                waitingInstances.addLast(this);
            }
        }
    }

    /**
     * Caller must hold LOAD_QUEUE_LOCK. A disposed instance hands the turn straight on instead of
     * requesting, and a live one releases it later from the SDK callback.
     */
    private void startNativeBannerRequestLocked() {
        if (disposed) {
            loadingInstance = null;
            startNextWaitingInstanceLocked();
            return;
        }
        UMUnionSdk.loadNativeBannerAd(new UMAdConfig.Builder().setSlotId(slotId).build(),
                new BannerLoadListener(this));
    }

    private void finishNativeBannerRequest() {
        synchronized (LOAD_QUEUE_LOCK) {
            // Ignores a second release, such as the load callback after dispose already passed the
            // turn, so it cannot end another instance's turn.
            if (loadingInstance != this) {
                return;
            }
            loadingInstance = null;
            startNextWaitingInstanceLocked();
        }
    }

    private void startNextWaitingInstanceLocked() {
        // Caller must hold LOAD_QUEUE_LOCK. A polled instance that is already disposed passes the
        // turn on through the disposed branch, so the chain goes on until a live instance starts
        // or the queue is empty.
        UmPangleBannerPlatformView next = waitingInstances.pollFirst();
        if (next != null) {
            loadingInstance = next;
            next.startNativeBannerRequestLocked();
        }
    }

    private void log(String message) {
        if (!TextUtils.isEmpty(message)) {
            Log.d(TAG, message);
        }
    }

    /**
     * Runs on the UI thread. Shows the image or binds the video view, then binds the ad to the
     * native layout for exposure and clicks.
     */
    private void setupAdView(UMNativeAD display, Bitmap bitmap) {
        if (disposed) {
            return;
        }
        if (display.isVideo()) {
            imageView.setVisibility(View.GONE);
            videoView.setVisibility(View.VISIBLE);
            display.bindVideoView(videoView);
        } else {
            videoView.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            }
        }
        // A fixed height from Flutter pins the ad layout; otherwise it wraps the ad.
        if (fixedHeightPx > 0) {
            // Only the height is replaced; the width keeps its inflated value.
            ViewGroup.LayoutParams lp = nativeLayout.getLayoutParams();
            lp.height = fixedHeightPx;
            nativeLayout.setLayoutParams(lp);
        }
        List<View> clickViews = new ArrayList<>();
        // The whole native layout is the only registered click view, so a tap anywhere on it
        // counts as a click.
        clickViews.add(nativeLayout);
        display.bindView(activity, nativeLayout, clickViews);
        // Runs again after the next layout pass, so views the SDK adds late, such as a
        // SurfaceView, also get clipping and Z-order settings.
        rootView.post(() -> {
            if (!disposed) {
                enableClippingChain(rootView);
                tuneEmbeddedSurfaceViews(videoView);
            }
        });
    }

    private void bindAdListeners(UMNativeAD display) {
        // Listeners are attached before the image fetch and bindView, so early exposure or video
        // events are not missed.
        display.setAdEventListener(new BannerEventListener(this));
        display.setVideoListener(new BannerVideoListener(this, display));
    }

    /** Banner 原生广告加载回调：成功后在后台线程取图，再回到主线程上屏。 */
    private static class BannerLoadListener implements UMUnionApi.AdLoadListener<UMNativeAD> {
        final UmPangleBannerPlatformView owner;

        BannerLoadListener(UmPangleBannerPlatformView owner) {
            this.owner = owner;
        }

        @Override
        public void onSuccess(UMUnionApi.AdType adType, UMNativeAD nativeAD) {
            // A result that arrives after dispose still releases the turn, or the next waiting
            // view would never load.
            if (owner.disposed) {
                owner.finishNativeBannerRequest();
                return;
            }
            // Kept so dispose can pause the video player.
            owner.nativeAd = nativeAD;
            owner.log("请求 Banner 广告成功 slot=" + owner.slotId);
            owner.bindAdListeners(nativeAD);
            try {
                owner.executor.execute(() -> {
                    Bitmap bitmap = null;
                    try {
                        // Video ads need no image, so bitmap stays null and setupAdView binds the
                        // video view instead; a failed download also gives null, and the image
                        // view then stays empty.
                        if (!nativeAD.isVideo()) {
                            bitmap = UmUtils.getBitmap(nativeAD.getImageUrl());
                        }
                        Bitmap ready = bitmap;
                        owner.activity.runOnUiThread(() -> {
                            try {
                                if (!owner.disposed) {
                                    owner.setupAdView(nativeAD, ready);
                                }
                            } finally {
                                // Runs even if setupAdView throws, so the queue always moves on.
                                owner.finishNativeBannerRequest();
                            }
                        });
                    } catch (Throwable t) {
                        Log.w(TAG, "load bitmap failed slot=" + owner.slotId, t);
                        owner.activity.runOnUiThread(
                                () -> owner.finishNativeBannerRequest());
                    }
                });
            } catch (Throwable t) {
                Log.w(TAG, "executor rejected load slot=" + owner.slotId, t);
                owner.finishNativeBannerRequest();
            }
        }

        @Override
        public void onFailure(UMUnionApi.AdType adType, String errorMsg) {
            owner.log("Banner 广告请求失败 slot=" + owner.slotId + ":" + errorMsg);
            // A failed request also releases the turn, so the next waiting view can load.
            owner.finishNativeBannerRequest();
        }
    }

    /** Banner 广告事件回调，仅记录日志。 */
    private static class BannerEventListener implements UMUnionApi.AdEventListener {
        final UmPangleBannerPlatformView owner;

        BannerEventListener(UmPangleBannerPlatformView owner) {
            this.owner = owner;
        }

        @Override
        public void onExposed() {
            owner.log("广告曝光成功");
        }

        @Override
        public void onClicked(View view) {
            owner.log("广告点击成功");
        }

        @Override
        public void onError(int code, String message) {
            owner.log("广告出错 code:" + code + " msg:" + message);
        }
    }

    /** Banner 视频广告回调：准备完成后自动播放。 */
    private static class BannerVideoListener implements UMUnionApi.VideoListener {
        final UmPangleBannerPlatformView owner;

        final UMNativeAD display;

        BannerVideoListener(UmPangleBannerPlatformView owner, UMNativeAD display) {
            this.owner = owner;
            this.display = display;
        }

        @Override
        public void onReady() {
            owner.log("视频准备完成");
            // Playback starts only on a live view, so a ready callback that arrives after dispose
            // does not undo its pause.
            if (!owner.disposed && display.getVideoPlayer() != null) {
                display.getVideoPlayer().start();
            }
        }

        @Override
        public void onError(String message) {
            owner.log("视频播放出错:" + message);
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onCompleted() {
        }

        @Override
        public void onPause() {
        }
    }
}
