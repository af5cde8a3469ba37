/*
 * Shows a native feed ad inside a Flutter platform view. The constructor reads the creation
 * params, builds a root FrameLayout holding a centred spinner, and waits for the ad SDK to be
 * ready before it requests ads through enqueueLoadFeed and then loadFeedAd. The first ad returned
 * is used. Express ads are rendered by the SDK, and their view replaces the root's children.
 * Self-rendered ads have their main image and icon bitmaps downloaded on a single-thread executor,
 * then a layout is inflated and bound on the UI thread. The callbacks share the disposed flag and
 * the feedAd field: each new ad destroys the previous one, and dispose destroys the current ad,
 * stops the executor and clears the root.
 */
package com.selrevan.sdk.view;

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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.dorlavex.app.R;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.ComplianceInfo;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTImage;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationNativeManager;
import com.selrevan.sdk.config.CsjAdSdkManager;
import com.selrevan.sdk.utils.CsjUIUtils;
import com.umeng.sdk.utils.UmUtils;
import com.umeng.union.widget.UMNativeLayout;
import com.umeng.union.widget.UMVideoView;

import io.flutter.plugin.platform.PlatformView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 穿山甲信息流原生视图：模板广告直接渲染，自渲染广告在 mContainer 内绑定素材，
 * 并通过 {@link MediationNativeManager#setUseCustomVideo(boolean)} 使用自定义视频容器。
 */
public class CsjPangleFreePlatformView implements PlatformView {

    private static final String TAG = "CsjPangleFreePlatformView";

    private final Activity activity;
    private final FrameLayout rootView;
    private final ProgressBar loadingView;
    /**
     * Runs the bitmap downloads off the UI thread. dispose calls shutdownNow, which drops queued
     * tasks and interrupts a running one.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /** 当前广告，释放时调用 {@link TTFeedAd#destroy()} */
    @Nullable
    private TTFeedAd feedAd;
    /**
     * Set only by dispose. SDK callbacks and posted runnables read it, so work that arrives after
     * teardown stops before it touches views.
     */
    private boolean disposed;

    public static final String PARAM_CODE_ID = "codeId";
    public static final String PARAM_SLOT_ID = "slotId";
    public static final String PARAM_VIDEO_AUTOPLAY = "videoAutoplay";
    public static final String PARAM_HEIGHT = "height";

    private final String codeId;
    private final boolean videoAutoplay;
    /** 由 height 逻辑像素换算的物理像素高度；不大于 0 时为 WRAP_CONTENT */
    private final int fixedContainerHeightPx;

    public CsjPangleFreePlatformView(Activity activity, @Nullable Map<String, Object> params) {
        this.activity = activity;
        final String cid = UmUtils.getStringParam(params, PARAM_CODE_ID, "");
        final String sid = UmUtils.getStringParam(params, PARAM_SLOT_ID, "");
        // codeId takes precedence, and slotId is used only when codeId is empty. If both are
        // missing, codeId is empty and enqueueLoadFeed stops before any request.
        this.codeId = TextUtils.isEmpty(cid) ? sid : cid;
        final Object va = params != null ? params.get(PARAM_VIDEO_AUTOPLAY) : null;
        // Autoplay is off only when the param is the Boolean false. A missing value, or a value of
        // another type such as the string "false", leaves it on.
        this.videoAutoplay = !(va instanceof Boolean) || (Boolean) va;
        this.fixedContainerHeightPx = UmUtils.logicalHeightToPx(activity, UmUtils.getHeightParam(params, PARAM_HEIGHT));

        rootView = new FrameLayout(activity);
        // A positive height fixes the root's height. Zero or a missing height falls back to
        // WRAP_CONTENT, so the ad content decides the height.
        final int rootHPx = fixedContainerHeightPx > 0 ? fixedContainerHeightPx : ViewGroup.LayoutParams.WRAP_CONTENT;
        rootView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, rootHPx));
        rootView.setPadding(0, 0, 0, 0);
        rootView.setClipChildren(true);
        rootView.setClipToPadding(true);

        loadingView = new ProgressBar(activity);
        final FrameLayout.LayoutParams pl = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        pl.gravity = Gravity.CENTER;
        // The spinner is the root's only child until an ad attaches. Each display path calls
        // removeAllViews, so the spinner is dropped along with any previous ad.
        rootView.addView(loadingView, pl);
        loadingView.setVisibility(View.VISIBLE);

        // 等待穿山甲 SDK 就绪后再请求信息流
        CsjAdSdkManager.ensureReady(activity, new CsjAdSdkManager.ReadyCallback() {
            @Override
            public void onReady() {
                if (disposed) {
                    return;
                }
                // enqueueLoadFeed posts again, so loadFeedAd runs only after two passes through
                // the view's message queue.
                rootView.post(() -> enqueueLoadFeed());
            }

            @Override
            public void onFailed() {
                if (disposed) {
                    return;
                }
                activity.runOnUiThread(() -> {
                    loadingView.setVisibility(View.GONE);
                    Log.w(TAG, "穿山甲 SDK 未就绪,跳过信息流请求");
                });
            }
        });
    }

    /**
     * 对整棵视图树递归开启 {@link ViewGroup#setClipChildren(boolean)} 与
     * {@link ViewGroup#setClipToPadding(boolean)}。
     */
    private static void enableClippingChain(@Nullable View view) {
        // Pre-order recursion over the whole tree. Leaf views that are not ViewGroups are passed
        // over.
        if (view instanceof ViewGroup) {
            final ViewGroup vg = (ViewGroup) view;
            vg.setClipChildren(true);
            vg.setClipToPadding(true);
            for (int i = 0; i < vg.getChildCount(); i++) {
                enableClippingChain(vg.getChildAt(i));
            }
        }
    }

    /**
     * 将视图树中 {@link android.view.SurfaceView} 的 Z 序设置恢复为 false。
     */
    private static void tuneEmbeddedSurfaceViews(@Nullable View view) {
        // SurfaceView is not a ViewGroup, so recursion stops there. Both flags are set to false,
        // so the surface keeps its default place behind the window instead of above it.
        if (view instanceof SurfaceView) {
            final SurfaceView sv = (SurfaceView) view;
            sv.setZOrderOnTop(false);
            sv.setZOrderMediaOverlay(false);
        } else if (view instanceof ViewGroup) {
            final ViewGroup vg = (ViewGroup) view;
            for (int i = 0; i < vg.getChildCount(); i++) {
                tuneEmbeddedSurfaceViews(vg.getChildAt(i));
            }
        }
    }

    @NonNull
    @Override
    public View getView() {
        return rootView;
    }

    @Override
    public void dispose() {
        // Set first so that any callback arriving during teardown returns early.
        disposed = true;
        executor.shutdownNow();
        if (feedAd != null) {
            feedAd.destroy();
            feedAd = null;
        }
        // Removes the ad view and the spinner alike, leaving the view empty.
        rootView.removeAllViews();
    }

    private void enqueueLoadFeed() {
        // With no code id the spinner is hidden and the view stays blank.
        if (TextUtils.isEmpty(codeId)) {
            Log.w(TAG, "codeId 为空,无法请求信息流");
            loadingView.setVisibility(View.GONE);
            return;
        }
        rootView.post(this::loadFeedAd);
    }

    /**
     * The width is clamped to at least 1, so a zero width still gives a positive accepted size.
     * Three ads are requested, but onFeedAdLoad uses only the first.
     */
    private AdSlot buildNativeAdSlot(int widthPx) {
        return new AdSlot.Builder()
                .setCodeId(codeId)
                .setImageAcceptedSize(Math.max(1, widthPx), 0)
                .setIsAutoPlay(videoAutoplay)
                .setAdCount(3)
                .setMediationAdSlot(new MediationAdSlot.Builder()
                        .setMuted(false)
                        .build())
                .build();
    }

    private void loadFeedAd() {
        if (disposed) {
            return;
        }
        // Before layout the measured width is 0, so the screen width is used instead.
        final int w = rootView.getWidth() > 0 ? rootView.getWidth() : CsjUIUtils.getScreenWidthInPx(activity);

        final TTAdNative adNative = TTAdSdk.getAdManager().createAdNative(activity);
        adNative.loadFeedAd(buildNativeAdSlot(w), new TTAdNative.FeedAdListener() {
            @Override
            public void onError(int code, String message) {
                // Errors are logged even after dispose; only the spinner update is skipped.
                Log.e(TAG, "信息流加载失败 code=" + code + " msg=" + message);
                if (disposed) {
                    return;
                }
                activity.runOnUiThread(() -> loadingView.setVisibility(View.GONE));
            }

            @Override
            public void onFeedAdLoad(List<TTFeedAd> ads) {
                if (disposed) {
                    return;
                }
                if (ads == null || ads.isEmpty()) {
                    activity.runOnUiThread(() -> loadingView.setVisibility(View.GONE));
                    return;
                }
                // Only the first ad is bound.
                final TTFeedAd ad = ads.get(0);
                bindComplianceForDebug(ad);
                final MediationNativeManager m = ad.getMediationManager();
                // A null mediation manager, or a non-express one, sends the ad down the
                // self-render path.
                if (m != null && m.isExpress()) {
                    activity.runOnUiThread(() -> showExpressFeedAd(ad));
                    return;
                }
                activity.runOnUiThread(() -> prepareSelfRenderFeed(ad));
            }
        });
    }

    /**
     * 以调试日志输出下载类素材的 {@link ComplianceInfo}。
     */
    private static void bindComplianceForDebug(TTFeedAd ad) {
        final ComplianceInfo ci = ad.getComplianceInfo();
        if (ci != null) {
            final String name = ci.getAppName();
            final Map<String, String> perms = ci.getPermissionsMap();
            // A null permissions map is logged as a count of 0.
            Log.d(TAG, "下载类合规 appName=" + name + " permissions=" + (perms != null ? perms.size() : 0));
        }
    }

    private void showExpressFeedAd(TTFeedAd feed) {
        if (disposed) {
            return;
        }
        // The old ad is destroyed before the field is replaced, so the view holds at most one ad.
        destroyPreviousAd();
        this.feedAd = feed;
        feed.setActivityForDownloadApp(activity);
        // The listener must be set before render() at the end of this method, because render() is
        // what triggers onRenderSuccess.
        feed.setExpressRenderListener(new TTNativeAd.ExpressRenderListener() {
            @Override
            public void onRenderSuccess(View view, float width, float height, boolean nativeExpress) {
                if (disposed) {
                    return;
                }
                // Reads the feedAd field, not the view passed in. The ad's own getAdView is
                // preferred, and the callback's view is the fallback.
                final View ad = feedAd.getAdView();
                final View toShow = ad != null ? ad : view;
                if (toShow == null) {
                    loadingView.setVisibility(View.GONE);
                    return;
                }
                // Clears the spinner and any earlier ad before the rendered view fills the root.
                rootView.removeAllViews();
                toShow.setPadding(0, 0, 0, 0);
                final FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,
                        Gravity.TOP | Gravity.START);
                rootView.addView(toShow, lp);
                loadingView.setVisibility(View.GONE);
            }
        });
        feedAd.render();
    }

    /**
     * 先在后台线程准备好全部位图，再回到主线程绑定自渲染视图。
     */
    private void prepareSelfRenderFeed(TTFeedAd feed) {
        if (disposed) {
            return;
        }
        destroyPreviousAd();
        this.feedAd = feed;
        feed.setActivityForDownloadApp(activity);

        final MediationNativeManager manager = feed.getMediationManager();
        if (manager != null) {
            // Custom video makes the ad play into the UMVideoView that attachSelfRenderView passes
            // to registerViewForInteraction.
            manager.setUseCustomVideo(true);
        }

        // The task reads the feedAd field when it runs. Either bitmap may be null, and
        // attachSelfRenderView copes with that. Any Throwable during download is caught, and the
        // spinner is hidden.
        executor.execute(() -> {
            try {
                final Bitmap mainBmp = loadMainImageBitmap(feedAd);
                final Bitmap iconBmp = loadIconBitmap(feedAd);
                activity.runOnUiThread(() -> {
                    if (disposed) {
                        return;
                    }
                    attachSelfRenderView(feedAd, mainBmp, iconBmp);
                });
            } catch (Throwable t) {
                Log.w(TAG, "信息流素材加载失败", t);
                activity.runOnUiThread(() -> loadingView.setVisibility(View.GONE));
            }
        });
    }

    @Nullable
    private Bitmap loadMainImageBitmap(TTFeedAd feed) {
        // Video ads use the cover image, and other ads use the first entry of the image list. The
        // result is null when the image is absent or invalid.
        final int im = feed.getImageMode();
        if (isVideoMode(im)) {
            final TTImage v = feed.getVideoCoverImage();
            if (v != null && v.isValid()) {
                return UmUtils.getBitmap(v.getImageUrl());
            }
            return null;
        }
        final List<TTImage> list = feed.getImageList();
        if (list != null && !list.isEmpty()) {
            final TTImage img = list.get(0);
            if (img != null && img.isValid()) {
                return UmUtils.getBitmap(img.getImageUrl());
            }
        }
        return null;
    }

    @Nullable
    private Bitmap loadIconBitmap(TTFeedAd feed) {
        final TTImage icon = feed.getIcon();
        if (icon != null && icon.isValid()) {
            return UmUtils.getBitmap(icon.getImageUrl());
        }
        return null;
    }

    /**
     * 在主线程：绑定文案、尺寸、视频，然后
     * {@link TTFeedAd#registerViewForInteraction(ViewGroup, List, List, TTNativeAd.AdInteractionListener)}，
     * 并对整棵视图树开启裁剪。
     */
    private void attachSelfRenderView(TTFeedAd feed, @Nullable Bitmap mainBmp, @Nullable Bitmap iconBmpForList) {
        if (disposed) {
            return;
        }
        // Inflating with rootView as parent but without attaching gives FrameLayout params. The
        // params are then replaced: MATCH_PARENT height when a fixed height was given,
        // WRAP_CONTENT otherwise.
        final UMNativeLayout adRoot = (UMNativeLayout) LayoutInflater.from(activity).inflate(R.layout.pangle_feed_ad_layout, rootView, false);
        final int h = fixedContainerHeightPx > 0 ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
        adRoot.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, h));
        adRoot.setPadding(0, 0, 0, 0);

        final UMVideoView videoView = adRoot.findViewById(R.id.ad_video);
        final ImageView imageView = adRoot.findViewById(R.id.ad_image);

        final int imageMode = feed.getImageMode();
        if (isVideoMode(imageMode)) {
            videoView.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.GONE);
            int vw = feed.getAdViewWidth();
            int vh = feed.getAdViewHeight();
            // The aspect source is the ad view size, then the cover image size, and finally 16:9.
            // This guarantees vw is positive before the division below.
            if (vw <= 0 || vh <= 0) {
                final TTImage v = feed.getVideoCoverImage();
                if (v != null && v.getWidth() > 0 && v.getHeight() > 0) {
                    vw = v.getWidth();
                    vh = v.getHeight();
                } else {
                    vw = 16;
                    vh = 9;
                }
            }
            // 视频容器宽度为屏宽减去 video_padding，高度按素材宽高比计算
            final int videoPadPx = activity.getResources().getDimensionPixelSize(R.dimen.video_padding);
            final int screenW = activity.getResources().getDisplayMetrics().widthPixels;
            final ViewGroup.LayoutParams vlp = videoView.getLayoutParams();
            // For example, screen width 1080 and padding 32 give a width of 1048. At 16:9 the
            // height is 1048*9/16 = 9432/16 = 589 after integer division.
            vlp.width = Math.max(1, screenW - videoPadPx);
            vlp.height = Math.max(1, vlp.width * vh / vw);
            videoView.setLayoutParams(vlp);
        } else {
            videoView.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
            // With no bitmap, the image view keeps the layout's own size and shows nothing.
            if (mainBmp != null) {
                final ViewGroup.LayoutParams ilp = imageView.getLayoutParams();
                ilp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                // The bitmap's aspect is scaled to the screen width. For example, a 600x300 bitmap
                // on a 1080-pixel screen gets height 1080*300/600 = 540.
                ilp.height = Math.max(1, activity.getResources().getDisplayMetrics().widthPixels
                        * mainBmp.getHeight() / mainBmp.getWidth());
                imageView.setLayoutParams(ilp);
                imageView.setImageBitmap(mainBmp);
            }
        }

        final TextView titleView = adRoot.findViewById(R.id.ad_tv_title);
        titleView.setText(feed.getTitle());
        final TextView contentView = adRoot.findViewById(R.id.ad_tv_content);
        contentView.setText(feed.getDescription());
        final ImageView logoView = adRoot.findViewById(R.id.ad_logo);
        final Bitmap adLogo = feed.getAdLogo();
        // The SDK's ad logo is preferred. Without it the downloaded icon is shown, and if both are
        // missing the logo view is hidden.
        final Bitmap displayLogo = adLogo != null ? adLogo : iconBmpForList;
        if (displayLogo != null) {
            logoView.setVisibility(View.VISIBLE);
            logoView.setImageBitmap(displayLogo);
        } else {
            logoView.setVisibility(View.GONE);
        }

        final List<View> clicks = new ArrayList<>();
        // The whole ad layout is registered as the click area. The creative list includes
        // imageView even for video ads, where it is GONE.
        clicks.add(adRoot);
        final List<View> creativeViews = new ArrayList<>();
        creativeViews.add(imageView);
        creativeViews.add(titleView);
        creativeViews.add(contentView);
        creativeViews.add(logoView);

        // Every callback is empty. The listener only satisfies the registration signature.
        final TTNativeAd.AdInteractionListener interactionListener = new TTNativeAd.AdInteractionListener() {
            @Override
            public void onAdClicked(View view, TTNativeAd ad) {
            }

            @Override
            public void onAdCreativeClick(View view, TTNativeAd ad) {
            }

            @Override
            public void onAdShow(TTNativeAd ad) {
            }
        };

        // Video ads use the overload that also takes the video container, matching
        // setUseCustomVideo(true) set earlier.
        if (isVideoMode(imageMode)) {
            feed.registerViewForInteraction(adRoot, clicks, creativeViews, videoView, interactionListener);
        } else {
            feed.registerViewForInteraction(adRoot, clicks, creativeViews, interactionListener);
        }

        rootView.removeAllViews();
        rootView.addView(adRoot);
        // Applied once the ad is attached, so the clip flags cover the newly inflated layout.
        enableClippingChain(rootView);
        loadingView.setVisibility(View.GONE);
        // 视频素材在下一帧再次开启裁剪并调整 SurfaceView 的 Z 序
        rootView.post(() -> {
            if (disposed) {
                return;
            }
            if (isVideoMode(imageMode)) {
                enableClippingChain(rootView);
                tuneEmbeddedSurfaceViews(videoView);
            }
        });
    }

    private void destroyPreviousAd() {
        if (feedAd != null) {
            feedAd.destroy();
            feedAd = null;
        }
    }

    /**
     * isVideoMode decides three things: the cover image versus the image list, the video container
     * versus the image view, and which registration overload is used.
     */
    private static boolean isVideoMode(int imageMode) {
        // 视为视频素材的 imageMode 取值
        return imageMode == 5
                || imageMode == 15
                || imageMode == 166
                || imageMode == 2001
                || imageMode == 2002;
    }
}
