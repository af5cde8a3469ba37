/*
 * Shows a banner ad inside a Flutter platform view. The constructor builds a full-width
 * FrameLayout container and asks GdtAdSdkManager to become ready. Once ready, the callback calls
 * attachAndLoad, which creates the banner, sizes it with layoutParamsForBanner, centers it
 * horizontally and starts loading. The disposed flag is set by dispose and checked by
 * attachAndLoad, so a readiness callback that arrives late cannot create a banner in a torn-down
 * view. The banner listener callbacks only log or do nothing.
 */
package com.velvolor.sdk.view;

import android.app.Activity;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.velvolor.sdk.config.GdtAdSdkManager;
import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.comm.util.AdError;

import io.flutter.plugin.platform.PlatformView;

import java.util.Map;

/**
 * Banner PlatformView：在 {@link #attachAndLoad(int)} 中创建 {@link UnifiedBannerView} 并调用 {@link UnifiedBannerView#loadAD()}。
 */
public final class GdtUnifiedBannerPlatformView implements PlatformView, UnifiedBannerADListener {

    private static final String TAG = "GdtUnifiedBannerPV";
    /** 常见手机 Banner 约 320×50 */
    private static final float DEFAULT_WIDTH_TO_HEIGHT = 6.4f;

    private final Activity activity;
    private final String posId;
    private final FrameLayout rootView;
    private UnifiedBannerView bannerView;
    /**
     * Set only by dispose and never cleared, so an instance cannot load again after disposal.
     */
    private boolean disposed;

    /**
     * Only reads the slot id and the optional fixed height here; the banner itself is created
     * later, in attachAndLoad, once the SDK reports ready.
     */
    public GdtUnifiedBannerPlatformView(Activity activity, Map<String, Object> params) {
        this.activity = activity;
        this.posId = GdtCreationParams.posId(params, "YOUR_BANNER_POS_ID");

        int fixedHeightPx = GdtCreationParams.fixedHeightPx(activity, params);

        rootView = new FrameLayout(activity);
        // A positive fixed height pins the container height; zero or a negative value leaves it
        // WRAP_CONTENT, so the banner's own height decides.
        rootView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                fixedHeightPx > 0 ? fixedHeightPx : ViewGroup.LayoutParams.WRAP_CONTENT));
        rootView.setPadding(0, 0, 0, 0);
        // Clipping keeps the banner inside the container's bounds when its computed width is
        // larger than the container.
        rootView.setClipChildren(true);
        rootView.setClipToPadding(true);

        // 等待 SDK 就绪后再创建并加载 Banner
        GdtAdSdkManager.ensureReady(activity, new BannerReadyCallback(this, fixedHeightPx));
    }

    /** 销毁旧 Banner 后以 {@code new UnifiedBannerView(Activity, posId, listener)} 重新创建并加载。 */
    private void attachAndLoad(int fixedHeightPx) {
        // A readiness callback for a disposed view or a finishing activity does nothing and does
        // not log.
        if (disposed || activity.isFinishing()) {
            return;
        }
        if (TextUtils.isEmpty(posId)) {
            Log.w(TAG, "广告位为空,跳过 Banner");
            return;
        }
        // Destroys any earlier banner first, so a repeated readiness callback replaces the banner
        // rather than adding a second one; errors from destroy are ignored.
        if (bannerView != null) {
            try {
                bannerView.destroy();
            } catch (Throwable ignored) {
            }
            bannerView = null;
        }
        // Clears the container so only the new banner is its child.
        rootView.removeAllViews();
        bannerView = new UnifiedBannerView(activity, posId, this);
        FrameLayout.LayoutParams lp = layoutParamsForBanner(fixedHeightPx);
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        rootView.addView(bannerView, lp);
        bannerView.setRefresh(30);
        bannerView.loadAD();
    }

    /**
     * 有固定高度时按 320×50 宽高比算宽；否则按当前窗口宽度与该宽高比算高。
     */
    private FrameLayout.LayoutParams layoutParamsForBanner(int fixedHeightPx) {
        // With a fixed height the width follows the 6.4 ratio, for example 100 px high gives
        // Math.round(640.0) = 640 px wide.
        if (fixedHeightPx > 0) {
            int wPx = Math.round(fixedHeightPx * DEFAULT_WIDTH_TO_HEIGHT);
            return new FrameLayout.LayoutParams(wPx, fixedHeightPx);
        }
        // Without a fixed height the banner spans the window width, for example 1080 px wide gives
        // Math.round(168.75) = 169 px high.
        Point size = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(size);
        int wPx = size.x;
        int hPx = Math.round(wPx / DEFAULT_WIDTH_TO_HEIGHT);
        return new FrameLayout.LayoutParams(wPx, hPx);
    }

    @Override
    public View getView() {
        return rootView;
    }

    @Override
    public void dispose() {
        // Sets the flag before destroying, so any attachAndLoad that runs afterwards returns at
        // once.
        disposed = true;
        if (bannerView != null) {
            try {
                bannerView.destroy();
            } catch (Throwable t) {
                Log.w(TAG, "destroy banner", t);
            }
            bannerView = null;
        }
        rootView.removeAllViews();
    }

    // --- UnifiedBannerADListener ---

    @Override
    public void onNoAD(AdError adError) {
        Log.d(TAG, "onNoAD code=" + adError.getErrorCode() + " msg=" + adError.getErrorMsg());
    }

    @Override
    public void onADReceive() {
        Log.d(TAG, "onADReceive posId=" + posId);
    }

    @Override
    public void onADExposure() {}

    @Override
    public void onADClosed() {}

    @Override
    public void onADClicked() {}

    @Override
    public void onADLeftApplication() {}

    /**
     * Holds the view and the fixed height until the SDK reports ready, then forwards the height to
     * attachAndLoad.
     */
    private static class BannerReadyCallback implements GdtAdSdkManager.ReadyCallback {
        final GdtUnifiedBannerPlatformView platformView;
        final int fixedHeightPx;

        BannerReadyCallback(GdtUnifiedBannerPlatformView platformView, int fixedHeightPx) {
            this.platformView = platformView;
            this.fixedHeightPx = fixedHeightPx;
        }

        @Override
        public void onReady() {
            this.platformView.attachAndLoad(this.fixedHeightPx);
        }

        @Override
        public void onFailed() {
            // A readiness failure is only logged, and the container stays empty.
            Log.w(TAG, "GDT SDK 未就绪,无法加载 Banner posId=" + this.platformView.posId);
        }
    }
}
