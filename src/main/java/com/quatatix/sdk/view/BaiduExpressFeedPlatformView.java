/*
 * Shows a single Baidu express feed ad inside a Flutter platform view. The constructor builds a
 * FrameLayout root with a centered spinner, sizes it by the optional fixed height from
 * BaiduAdCreationParams, and asks BaiduAdSdkManager for readiness. When the SDK is ready,
 * startLoadFeed requests ads. FeedLoadListener keeps the first response and destroys the rest,
 * bindOneResponse renders it, and FeedRenderListener adds the rendered view to the root and hides
 * the spinner. Failure paths only hide the spinner, and dispose sets disposed, which the UI-thread
 * callbacks check before touching the views.
 */
package com.quatatix.sdk.view;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.baidu.mobads.sdk.api.BaiduNativeManager;
import com.baidu.mobads.sdk.api.ExpressResponse;
import com.baidu.mobads.sdk.api.RequestParameters;
import com.quatatix.sdk.config.BaiduAdSdkManager;

import io.flutter.plugin.platform.PlatformView;

import java.util.List;
import java.util.Map;

/** 百度信息流 PlatformView;SDK 就绪后加载一条模板广告并绑定到根视图。 */
public final class BaiduExpressFeedPlatformView implements PlatformView {

    private static final String TAG = "BaiduExpressFeedPV";

    /** 百度样式类型:该样式下广告视图宽度为屏宽的 75%。 */
    private static final int VERTICAL_VIDEO_STYLE = 41;

    private final Activity activity;
    private final String placeId;
    /** > 0:固定外框高度(与 Flutter 传入一致),广告在内部填满;= 0:按百度模板自适应高度 */
    private final int fixedContainerHeightPx;

    private final FrameLayout rootView;
    private final ProgressBar loadingView;

    /**
     * boundResponse is the one response currently rendered or rendering, released by destroyBound.
     * disposed is set by dispose and read by the posted callbacks.
     */
    private BaiduNativeManager nativeManager;
    private ExpressResponse boundResponse;
    private boolean disposed;

    public BaiduExpressFeedPlatformView(
            Activity activity,
            Map<String, Object> creationParams) {
        // Delegates to the main constructor with a fixed fallback slot id for when the params name
        // none.
        this(activity, creationParams, "YOUR_BAIDU_PLACE_ID");
    }

    public BaiduExpressFeedPlatformView(
            Activity activity,
            Map<String, Object> creationParams,
            String fallbackSlotId) {
        this.activity = activity;
        this.placeId = BaiduAdCreationParams.placeId(creationParams, fallbackSlotId);
        this.fixedContainerHeightPx = BaiduAdCreationParams.fixedHeightPx(activity, creationParams);

        rootView = new FrameLayout(activity);
        // Without a fixed height the root wraps its content, so it grows to the rendered ad's
        // height.
        int h = fixedContainerHeightPx > 0 ? fixedContainerHeightPx : ViewGroup.LayoutParams.WRAP_CONTENT;
        rootView.setLayoutParams(
                new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, h));
        // Clipping keeps an ad taller than a fixed frame inside the frame's bounds.
        rootView.setClipChildren(true);
        rootView.setClipToPadding(true);

        loadingView = new ProgressBar(activity);
        FrameLayout.LayoutParams pbLp =
                new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
        pbLp.gravity = Gravity.CENTER;
        rootView.addView(loadingView, pbLp);

        // 等待 SDK 就绪后再开始拉取信息流
        BaiduAdSdkManager.ensureReady(activity, new SdkReadyCallback(this, activity));
    }

    /**
     * Runs on the UI thread. Replaces any earlier ad; FeedRenderListener attaches the rendered view.
     */
    private void bindOneResponse(ExpressResponse expressResponse) {
        // Destroying first keeps at most one response alive. The listener is set before render so
        // that render results reach FeedRenderListener.
        destroyBound();
        boundResponse = expressResponse;
        expressResponse.setInteractionListener(new FeedRenderListener(this, expressResponse));
        expressResponse.render();
    }

    /**
     * Returns early when nothing is bound, so callers can call it unconditionally. Otherwise it
     * detaches the ad view from its parent, destroys the response (errors are only logged) and
     * forgets it.
     */
    private void destroyBound() {
        if (boundResponse == null) {
            return;
        }
        View adView = boundResponse.getExpressAdView();
        if (adView != null && adView.getParent() instanceof ViewGroup) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        try {
            boundResponse.destroy();
        } catch (Throwable t) {
            Log.w(TAG, "destroy express ad", t);
        }
        boundResponse = null;
    }

    /**
     * Runs on the UI thread after readiness. It skips when disposed or when the activity is
     * finishing, and an empty place id only hides the spinner. Otherwise it releases the previous
     * ad, shows the spinner and makes one request with default parameters through a new manager.
     */
    private void startLoadFeed() {
        if (disposed || activity.isFinishing()) {
            return;
        }
        if (TextUtils.isEmpty(placeId)) {
            Log.w(TAG, "广告位为空,跳过信息流");
            loadingView.setVisibility(View.GONE);
            return;
        }
        destroyBound();
        loadingView.setVisibility(View.VISIBLE);
        nativeManager = new BaiduNativeManager(activity, placeId);
        nativeManager.loadExpressAd(new RequestParameters.Builder().build(), new FeedLoadListener(this));
    }

    @Override
    public void dispose() {
        // disposed is set immediately so that callbacks already posted stop touching the views;
        // the teardown itself is posted to the UI thread.
        disposed = true;
        activity.runOnUiThread(() -> {
            destroyBound();
            nativeManager = null;
            rootView.removeAllViews();
        });
    }

    @Override
    public View getView() {
        return rootView;
    }

    /**
     * Hands SDK readiness to the UI thread. On failure it only hides the spinner, and no retry
     * follows.
     */
    private static class SdkReadyCallback implements BaiduAdSdkManager.ReadyCallback {
        final BaiduExpressFeedPlatformView platformView;
        final Activity activity;

        SdkReadyCallback(final BaiduExpressFeedPlatformView platformView, final Activity activity) {
            this.platformView = platformView;
            this.activity = activity;
        }

        @Override
        public void onReady() {
            this.activity.runOnUiThread(() -> this.platformView.startLoadFeed());
        }

        @Override
        public void onFailed() {
            Log.w(TAG, "SDK \u672a\u5c31\u7eea,\u4fe1\u606f\u6d41\u8df3\u8fc7");
            this.activity.runOnUiThread(
                    () -> this.platformView.loadingView.setVisibility(View.GONE));
        }
    }

    private static class FeedLoadListener implements BaiduNativeManager.ExpressAdListener {
        final BaiduExpressFeedPlatformView platformView;

        FeedLoadListener(final BaiduExpressFeedPlatformView platformView) {
            this.platformView = platformView;
        }

        @Override
        public void onNativeLoad(final List<ExpressResponse> list) {
            // Only the first response is bound; the rest are destroyed at once. For example, a
            // list of three keeps index 0 and destroys indexes 1 and 2.
            this.platformView.activity.runOnUiThread(() -> {
                // disposed is read on the UI thread. A result arriving after dispose is destroyed; it,
                // or an empty or null list, hides the spinner.
                if (this.platformView.disposed || list == null || list.isEmpty()) {
                    this.platformView.loadingView.setVisibility(View.GONE);
                    if (list != null) {
                        for (ExpressResponse response : list) {
                            try {
                                response.destroy();
                            } catch (Throwable t) {}
                        }
                    }
                    return;
                }
                for (int i = 1; i < list.size(); ++i) {
                    try {
                        list.get(i).destroy();
                    } catch (Throwable t) {}
                }
                this.platformView.bindOneResponse(list.get(0));
            });
        }

        @Override
        public void onVideoDownloadSuccess() {
        }

        @Override
        public void onVideoDownloadFailed() {
        }

        @Override
        public void onNativeFail(final int code, final String message, final ExpressResponse expressResponse) {
            Log.d(TAG, "onNativeFail " + code + " " + message);
            // A failed request only hides the spinner; the view stays empty with no retry.
            this.platformView.activity.runOnUiThread(
                    () -> this.platformView.loadingView.setVisibility(View.GONE));
        }

        @Override
        public void onLpClosed() {
        }

        @Override
        public void onNoAd(final int code, final String message, final ExpressResponse expressResponse) {
            Log.d(TAG, "onNoAd " + code + " " + message);
            // No fill is handled like a failure: the spinner hides and nothing else happens.
            this.platformView.activity.runOnUiThread(
                    () -> this.platformView.loadingView.setVisibility(View.GONE));
        }
    }

    /**
     * Works on the response it was created with, not on whatever boundResponse holds at callback
     * time.
     */
    private static class FeedRenderListener implements ExpressResponse.ExpressInteractionListener {
        final BaiduExpressFeedPlatformView platformView;
        final ExpressResponse ad;

        FeedRenderListener(final BaiduExpressFeedPlatformView platformView, final ExpressResponse ad) {
            this.platformView = platformView;
            this.ad = ad;
        }

        @Override
        public void onAdExposed() {
        }

        @Override
        public void onAdRenderSuccess(final View view, final float width, final float height) {
            // Adds nothing after dispose. A missing ad view only hides the spinner; otherwise the
            // view is first removed from any former parent, because a view can have only one
            // parent.
            this.platformView.activity.runOnUiThread(() -> {
                if (this.platformView.disposed) {
                    return;
                }
                else {
                    final View expressAdView = this.ad.getExpressAdView();
                    if (expressAdView == null) {
                        this.platformView.loadingView.setVisibility(View.GONE);
                        return;
                    }
                    else {
                        if (expressAdView.getParent() instanceof ViewGroup) {
                            ((ViewGroup)expressAdView.getParent()).removeView(expressAdView);
                        }
                        // The ad fills a fixed frame's height; otherwise it keeps its own height.
                        final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                (this.platformView.fixedContainerHeightPx > 0) ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT);
                        // The width becomes 75% of the screen, truncated (1080 px gives 810 px), and
                        // the ad is centered horizontally.
                        if (this.ad.getStyleType() == VERTICAL_VIDEO_STYLE) {
                            layoutParams.width = (int)(this.platformView.activity
                                    .getResources().getDisplayMetrics().widthPixels * 0.75f);
                            layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
                        }
                        // The spinner stays as a sibling and is hidden rather than removed, so a
                        // later load can show it again.
                        this.platformView.rootView.addView(expressAdView, layoutParams);
                        this.platformView.loadingView.setVisibility(View.GONE);
                        return;
                    }
                }
            });
        }

        @Override
        public void onAdUnionClick() {
        }

        @Override
        public void onAdClick() {
        }

        @Override
        public void onAdRenderFail(final View view, final String message, final int code) {
            Log.w(TAG, "onAdRenderFail " + message + " " + code);
            // On render failure only the spinner hides; the response stays bound until it is
            // replaced or disposed.
            this.platformView.activity.runOnUiThread(
                    () -> this.platformView.loadingView.setVisibility(View.GONE));
        }
    }
}
