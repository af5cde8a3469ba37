/*
 * Shows one Pangle express banner inside a Flutter platform view. The first getView call requests
 * a single banner sized from the given dp values and renders it once it loads. A successful render
 * places the ad view in a FrameLayout, scaled down and centered if it would not fit, while a load
 * or render error puts an empty view in its place. Container changes are posted to the container.
 * dispose destroys the held ad and marks the view, so an ad loaded afterwards is destroyed at
 * once.
 */
package com.selrevan.sdk.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.selrevan.sdk.utils.CsjUIUtils;

import io.flutter.plugin.platform.PlatformView;

import java.util.List;

public class CsjPangleBannerPlatformView implements PlatformView {

    private final FrameLayout container;
    private final String codeId;
    /**
     * Express ad size in dp; a value of 0 or less falls back to the screen width or the slot
     * height.
     */
    private final float expressWidthDp;
    private final float expressHeightDp;
    /**
     * Slot height in dp, clamped so that negative input becomes 0; used only when no express
     * height is given.
     */
    private final float requestedSlotHeightDp;

    private final Context context;
    /**
     * The ad being shown, which dispose destroys.
     */
    private TTNativeExpressAd currentAd;
    /** Set by the first getView, so a later call never starts a second load. */
    private boolean loadStarted;
    /** Set by dispose, so an ad that arrives later is destroyed instead of shown. */
    private boolean disposed;
    
    CsjPangleBannerPlatformView(Context context, String codeId, float expressWidthDp, float expressHeightDp, float requestedSlotHeightDp) {
        this.context = context;
        this.codeId = codeId;
        this.expressWidthDp = expressWidthDp;
        this.expressHeightDp = expressHeightDp;
        this.requestedSlotHeightDp = requestedSlotHeightDp > 0f ? requestedSlotHeightDp : 0f;
        container = new FrameLayout(context);
        container.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        container.setPadding(0, 0, 0, 0);
        // Clipping keeps an ad view larger than the container from drawing outside it.
        container.setClipChildren(true);
        container.setClipToPadding(true);
    }

    @Override
    public View getView() {
        // 尚未开始加载时开始加载横幅
        if (!loadStarted) {
            loadStarted = true;
            loadBanner();
        }
        return container;
    }

    @Override
    public void dispose() {
        // Set before destroying, so a later showBannerView destroys the late ad instead of keeping
        // it.
        disposed = true;
        if (currentAd != null) {
            currentAd.destroy();
            currentAd = null;
        }
        container.removeAllViews();
    }

    private void loadBanner() {
        // Without an explicit width, the screen width in px is converted to dp, e.g. 1080 px at
        // density 3.0 gives 360 dp.
        float expressWidth = expressWidthDp > 0f
                ? expressWidthDp
                : (CsjUIUtils.getScreenWidthInPx(context) / context.getResources().getDisplayMetrics().density);
        // Height can end up 0 when neither an express height nor a slot height was given.
        float expressHeight = expressHeightDp > 0f
                ? expressHeightDp
                : requestedSlotHeightDp;
        AdSlot slot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setAdCount(1)
                .setExpressViewAcceptedSize(expressWidth, expressHeight)
                .build();
        // Callbacks arrive asynchronously, and only the first ad in the list is used.
        TTAdSdk.getAdManager().createAdNative(context).loadBannerExpressAd(slot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                showPlaceholder();
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                if (ads == null || ads.isEmpty()) {
                    showPlaceholder();
                    return;
                }
                showBannerView(ads.get(0));
            }
        });
    }

    private void showBannerView(TTNativeExpressAd ad) {
        // An ad that arrives after dispose is destroyed without being rendered or stored.
        if (disposed) {
            ad.destroy();
            return;
        }
        currentAd = ad;
        ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
            }

            @Override
            public void onAdShow(View view, int type) {
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                showPlaceholder();
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                // 优先使用回调返回的 view，为空时再从广告对象获取
                View adView = view != null ? view : ad.getExpressAdView();
                if (adView == null) {
                    showPlaceholder();
                    return;
                }
                // Posted so the view changes run on the UI thread; the container size is read
                // there and is 0 if the container has not been laid out.
                container.post(() -> {
                    container.removeAllViews();
                    adView.setPadding(0, 0, 0, 0);
                    int acceptedWidth = container.getWidth();
                    int acceptedHeight = container.getHeight();
                    // The rendered size is in dp, turned into px and rounded up. A zero or
                    // negative size becomes 0 and selects the fill branch.
                    float density = context.getResources().getDisplayMetrics().density;
                    int renderedWidth = width > 0 ? (int) Math.ceil(width * density) : 0;
                    int renderedHeight = height > 0 ? (int) Math.ceil(height * density) : 0;
                    FrameLayout.LayoutParams params;
                    // Scales down when the render overflows either side. Example: a 1080×150 px
                    // container and a 360×60 dp render at density 3.0 (1080×180 px) give scale =
                    // min(1.0, 0.833) ≈ 0.833, so the ad is 900×150 px and centered. Math.max
                    // keeps each side at least 1 px.
                    if (acceptedWidth > 0 && acceptedHeight > 0
                            && renderedWidth > 0 && renderedHeight > 0
                            && (renderedWidth > acceptedWidth || renderedHeight > acceptedHeight)) {
                        // 渲染尺寸超出容器时按比例缩小并居中
                        float scale = Math.min((float) acceptedWidth / renderedWidth, (float) acceptedHeight / renderedHeight);
                        int scaledWidth = Math.max(1, Math.round(renderedWidth * scale));
                        int scaledHeight = Math.max(1, Math.round(renderedHeight * scale));
                        params = new FrameLayout.LayoutParams(scaledWidth, scaledHeight, Gravity.CENTER);
                    } else if (renderedWidth > 0 && renderedHeight > 0
                            && acceptedWidth > 0 && acceptedHeight > 0) {
                        // A render that fits is placed at its exact pixel size, centered.
                        params = new FrameLayout.LayoutParams(renderedWidth, renderedHeight, Gravity.CENTER);
                    } else {
                        // If either the container size or the render size is unknown, the ad fills
                        // the container from its top start corner.
                        params = new FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.MATCH_PARENT,
                                FrameLayout.LayoutParams.MATCH_PARENT,
                                Gravity.TOP | Gravity.START);
                    }
                    container.addView(adView, params);
                });
            }
        });
        // The listener is attached before render so that the render result reaches it.
        ad.render();
    }

    private void showPlaceholder() {
        // Replaces whatever the container holds, including a shown ad, with an empty FrameLayout
        // that fills it.
        container.post(() -> {
            container.removeAllViews();
            View placeholder = new FrameLayout(context);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            container.addView(placeholder, params);
        });
    }
}
