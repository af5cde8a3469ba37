/*
 * Flutter platform view that shows one native express feed ad from the GDT ad SDK inside a
 * FrameLayout, with a centered spinner while loading. The constructor reads the slot ID and
 * optional fixed height from creation parameters, then waits on GdtAdSdkManager.ensureReady before
 * requesting an ad. The SDK listener callbacks on this class add the loaded view, render it,
 * shrink it to fit a fixed-height container, and clean up on close, failure or dispose. SDK
 * callbacks move to the UI thread with runOnUiThread, where the disposed flag is checked so that
 * views arriving after dispose are destroyed instead of shown.
 */
package com.velvolor.sdk.view;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.velvolor.sdk.config.GdtAdSdkManager;
import com.velvolor.sdk.config.GdtAppAdConfig;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.ads.nativ.NativeExpressMediaListener;
import com.qq.e.comm.pi.AdData;
import com.qq.e.comm.util.AdError;

import io.flutter.plugin.platform.PlatformView;

import java.util.List;
import java.util.Map;

public final class GdtNativeExpressFeedPlatformView implements PlatformView, NativeExpressAD.NativeExpressADListener {

    private static final String TAG = "GdtNativeExpressFeedPV";

    private final Activity activity;
    private final FrameLayout rootView;
    private final ProgressBar loadingView;
    private final String posId;
    /**
     * Container height in pixels from the height creation parameter, or 0 when none is given; 0
     * lets the container wrap its content and turns off fitAdViewInContainer.
     */
    private final int fixedContainerHeightPx;

    private NativeExpressAD nativeExpressAD;
    /**
     * The ad view currently attached to rootView; destroyBoundAdView releases it before a new one
     * is bound, so at most one is kept.
     */
    private NativeExpressADView boundAdView;
    /**
     * Set by dispose; the later load, bind and fit steps check it and stop.
     */
    private boolean disposed;

    public GdtNativeExpressFeedPlatformView(Activity activity, Map<String, Object> creationParams) {
        this(activity, creationParams, GdtAppAdConfig.FEED_POS_ID);
    }

    public GdtNativeExpressFeedPlatformView(Activity activity, Map<String, Object> creationParams, String defaultPosId) {
        this.activity = activity;
        this.posId = GdtCreationParams.posId(creationParams, defaultPosId);
        this.fixedContainerHeightPx = GdtCreationParams.fixedHeightPx(activity, creationParams);

        rootView = new FrameLayout(activity);
        // Example: height 100 dp at density 3 gives a fixed 300 px container; with no height the
        // container uses WRAP_CONTENT and the ad sets its height.
        int height = fixedContainerHeightPx <= 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : fixedContainerHeightPx;
        rootView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                height));
        rootView.setPadding(0, 0, 0, 0);
        // Clipping keeps an ad that renders taller than a fixed container from drawing outside it
        // before fitAdViewInContainer shrinks it.
        rootView.setClipChildren(true);
        rootView.setClipToPadding(true);

        loadingView = new ProgressBar(activity);
        FrameLayout.LayoutParams loadingParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        loadingParams.gravity = Gravity.CENTER;
        rootView.addView(loadingView, loadingParams);

        // 等待 SDK 就绪后再开始拉取信息流
        GdtAdSdkManager.ensureReady(activity, new GdtAdSdkManager.ReadyCallback() {
            @Override
            public void onReady() {
                // ensureReady already answers on the main thread, so runOnUiThread runs the load
                // at once there.
                activity.runOnUiThread(() -> startLoadFeed());
            }

            @Override
            public void onFailed() {
                Log.w(TAG, "GDT SDK 未就绪,信息流失败");
                // On failure only the spinner is hidden; the container stays empty and no retry is
                // made.
                activity.runOnUiThread(() -> loadingView.setVisibility(View.GONE));
            }
        });
    }

    private void startLoadFeed() {
        // Readiness can arrive after dispose or after the activity starts finishing; no request is
        // made then.
        if (disposed || activity.isFinishing()) {
            return;
        }
        if (TextUtils.isEmpty(posId)) {
            Log.w(TAG, "广告位为空,跳过信息流");
            loadingView.setVisibility(View.GONE);
            return;
        }
        // Any ad from an earlier load is removed and destroyed before the new request, and the
        // spinner is shown again.
        destroyBoundAdView();
        loadingView.setVisibility(View.VISIBLE);
        nativeExpressAD = null;
        // Full width with wrapped height leaves the rendered height to the ad; loadAD(1) asks for
        // one ad.
        ADSize adSize = new ADSize(ADSize.FULL_WIDTH, ViewGroup.LayoutParams.WRAP_CONTENT);
        nativeExpressAD = new NativeExpressAD(activity, adSize, posId, this);
        nativeExpressAD.loadAD(1);
    }

    private void destroyBoundAdView() {
        if (boundAdView == null) {
            return;
        }
        try {
            // Detaches the view from its parent before destroy; the try keeps a throw from the SDK
            // view's destroy from breaking dispose or a new bind, and boundAdView is cleared
            // either way.
            if (boundAdView.getParent() instanceof ViewGroup) {
                ((ViewGroup) boundAdView.getParent()).removeView(boundAdView);
            }
            boundAdView.destroy();
        } catch (Throwable t) {
            Log.w(TAG, "destroy feed ad view", t);
        }
        boundAdView = null;
    }

    @Override
    public View getView() {
        return rootView;
    }

    @Override
    public void dispose() {
        disposed = true;
        // View teardown runs as a UI-thread task; disposed is set first so SDK callbacks and
        // queued tasks that run afterwards skip their work.
        activity.runOnUiThread(() -> {
            destroyBoundAdView();
            nativeExpressAD = null;
            rootView.removeAllViews();
        });
    }

    @Override
    public void onADLoaded(List<NativeExpressADView> adList) {
        // An empty result, or any result after dispose, only hides the spinner; the received views
        // are destroyed because nothing will attach them.
        if (disposed || adList == null || adList.isEmpty()) {
            activity.runOnUiThread(() -> {
                loadingView.setVisibility(View.GONE);
                // Ads that reach a disposed view are destroyed, as on the UI-thread path below.
                if (adList != null) {
                    for (NativeExpressADView loaded : adList) {
                        try {
                            loaded.destroy();
                        } catch (Throwable ignored) {
                        }
                    }
                }
            });
            return;
        }
        // Only the first ad in the list is bound.
        final NativeExpressADView adView = adList.get(0);
        AdData adData = adView.getBoundData();
        // 视频类广告需设置媒体监听
        if (adData != null && adData.getAdPatternType() == 2) {
            adView.setMediaListener(new NativeExpressMediaListener() {
                @Override
                public void onVideoInit(NativeExpressADView view) {
                }

                @Override
                public void onVideoLoading(NativeExpressADView view) {
                }

                @Override
                public void onVideoCached(NativeExpressADView view) {
                }

                @Override
                public void onVideoReady(NativeExpressADView view, long videoDuration) {
                }

                @Override
                public void onVideoStart(NativeExpressADView view) {
                }

                @Override
                public void onVideoPause(NativeExpressADView view) {
                }

                @Override
                public void onVideoComplete(NativeExpressADView view) {
                }

                @Override
                public void onVideoError(NativeExpressADView view, AdError error) {
                }

                @Override
                public void onVideoPageOpen(NativeExpressADView view) {
                }

                @Override
                public void onVideoPageClose(NativeExpressADView view) {
                }
            });
        }
        // Binding happens on the UI thread; disposed is checked again there because dispose may
        // have run between the SDK callback and this task.
        activity.runOnUiThread(() -> {
            if (disposed) {
                try {
                    adView.destroy();
                } catch (Throwable ignored) {
                }
                return;
            }
            // The previous ad, if any, is released before the new one becomes boundAdView, keeping
            // one owned ad view at a time.
            destroyBoundAdView();
            boundAdView = adView;
            // addView requires a child without a parent, so the view is detached from any earlier
            // one first.
            if (adView.getParent() instanceof ViewGroup) {
                ((ViewGroup) adView.getParent()).removeView(adView);
            }
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.CENTER;
            rootView.addView(adView, lp);
            loadingView.setVisibility(View.GONE);
            // render is called after the view is in the hierarchy; its outcome arrives in
            // onRenderSuccess or onRenderFail.
            adView.render();
        });
    }

    /**
     * 将信息流广告尺寸按比例缩放到固定容器内，使内容完整显示。
     */
    private void fitAdViewInContainer(NativeExpressADView adView) {
        // Only fixed-height containers are fitted; with no height the container wraps the ad.
        if (fixedContainerHeightPx <= 0) {
            return;
        }
        // Posted so the fit runs after rootView's pending layout; the task skips an ad that was
        // replaced or closed meanwhile by comparing it with boundAdView.
        rootView.post(() -> {
            if (disposed || boundAdView != adView) {
                return;
            }
            int containerW = rootView.getWidth();
            int containerH = fixedContainerHeightPx;
            // Zero width means layout has not happened yet, so the task posts itself again and
            // retries after the next pass.
            if (containerW <= 0 || containerH <= 0) {
                rootView.post(() -> fitAdViewInContainer(adView));
                return;
            }
            int adW = adView.getWidth();
            int adH = adView.getHeight();
            // Before its own layout the ad reports no size, so it is measured at the container
            // width with unlimited height to get its natural size.
            if (adW <= 0 || adH <= 0) {
                adView.measure(
                        View.MeasureSpec.makeMeasureSpec(containerW, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                adW = adView.getMeasuredWidth();
                adH = adView.getMeasuredHeight();
            }
            ViewGroup.LayoutParams baseLp = adView.getLayoutParams();
            // The ad was added with FrameLayout params in onADLoaded; any other params type is
            // left unchanged.
            if (!(baseLp instanceof FrameLayout.LayoutParams)) {
                return;
            }
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) baseLp;
            // The scale keeps the aspect ratio and fits both limits. Example: container 1080×300
            // and ad 1080×600 give scale = min(1.0, 0.5) = 0.5, so the ad becomes 540×300. An ad
            // that already fits keeps its own size.
            if (adW > 0 && adH > 0 && (adW > containerW || adH > containerH)) {
                float scale = Math.min((float) containerW / adW, (float) containerH / adH);
                lp.width = Math.max(1, Math.round(adW * scale));
                lp.height = Math.max(1, Math.round(adH * scale));
            } else if (adW > 0 && adH > 0) {
                lp.width = adW;
                lp.height = adH;
            } else {
                // Without a usable size the layout falls back to full width and wrapped height.
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
            lp.gravity = Gravity.CENTER;
            adView.setLayoutParams(lp);
        });
    }

    @Override
    public void onNoAD(AdError adError) {
        Log.d(TAG, "onNoAD code=" + adError.getErrorCode() + " msg=" + adError.getErrorMsg());
        // No ad leaves the container empty with the spinner hidden, and nothing is retried.
        activity.runOnUiThread(() -> loadingView.setVisibility(View.GONE));
    }

    @Override
    public void onRenderFail(NativeExpressADView adView) {
        Log.w(TAG, "onRenderFail");
        activity.runOnUiThread(() -> loadingView.setVisibility(View.GONE));
    }

    @Override
    public void onRenderSuccess(NativeExpressADView adView) {
        Log.d(TAG, "onRenderSuccess");
        // Fitting starts only after a successful render.
        activity.runOnUiThread(() -> fitAdViewInContainer(adView));
    }

    @Override
    public void onADExposure(NativeExpressADView adView) {
    }

    @Override
    public void onADClicked(NativeExpressADView adView) {
    }

    @Override
    public void onADClosed(NativeExpressADView adView) {
        // A closed ad is destroyed and detached; boundAdView is cleared only when it is that same
        // ad, so a newer bound ad is untouched and destroyBoundAdView will not destroy this one
        // again.
        activity.runOnUiThread(() -> {
            if (boundAdView == adView) {
                boundAdView = null;
            }
            try {
                adView.destroy();
            } catch (Throwable ignored) {
            }
            if (adView.getParent() instanceof ViewGroup) {
                ((ViewGroup) adView.getParent()).removeView(adView);
            }
            loadingView.setVisibility(View.GONE);
        });
    }

    @Override
    public void onADLeftApplication(NativeExpressADView adView) {
    }
}
