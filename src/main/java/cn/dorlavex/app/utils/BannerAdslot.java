package cn.dorlavex.app.utils;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.dorlavex.app.config.TTAdManagerHolder;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.selrevan.sdk.utils.CsjUIUtils;

import java.util.List;

/**
 * One CSJ express ad for a code id, loaded and rendered once the SDK is ready, and shown in a
 * container at the bottom of the activity's content, over the Flutter view. Showing a slot replaces
 * the slot shown before it.
 */
public class BannerAdslot {

    /** Receives the slot once its ad is rendered, or once its load or render failed. */
    public interface Callback {
        void onResult(BannerAdslot adslot);
    }

    private final Activity activity;

    private final String codeId;

    private TTNativeExpressAd ad;

    private View adView;

    private FrameLayout container;

    public BannerAdslot(Activity activity, String codeId) {
        this.activity = activity;
        this.codeId = codeId;
    }

    public void load(Callback onLoaded, Callback onFailed) {
        TTAdManagerHolder.getInstance().runAfterInit(activity, () -> {
            // Sized to the screen width in dp; a height of 0 lets the template choose its own.
            float widthDp = CsjUIUtils.getScreenWidthInPx(activity)
                    / activity.getResources().getDisplayMetrics().density;
            AdSlot slot = new AdSlot.Builder()
                    .setCodeId(codeId)
                    .setAdCount(1)
                    .setExpressViewAcceptedSize(widthDp, 0)
                    .build();
            TTAdSdk.getAdManager().createAdNative(activity).loadBannerExpressAd(slot, new TTAdNative.NativeExpressAdListener() {
                @Override
                public void onError(int code, String message) {
                    onFailed.onResult(BannerAdslot.this);
                }

                @Override
                public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                    if (ads == null || ads.isEmpty()) {
                        onFailed.onResult(BannerAdslot.this);
                        return;
                    }
                    render(ads.get(0), onLoaded, onFailed);
                }
            });
        });
    }

    private void render(TTNativeExpressAd loaded, Callback onLoaded, Callback onFailed) {
        ad = loaded;
        loaded.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
            }

            @Override
            public void onAdShow(View view, int type) {
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                onFailed.onResult(BannerAdslot.this);
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                adView = view != null ? view : loaded.getExpressAdView();
                if (adView == null) {
                    onFailed.onResult(BannerAdslot.this);
                    return;
                }
                onLoaded.onResult(BannerAdslot.this);
            }
        });
        loaded.render();
    }

    /** Shows the rendered ad at the bottom of the activity's content; does nothing before render. */
    public void show() {
        if (adView == null || container != null) {
            return;
        }
        ViewGroup content = activity.findViewById(android.R.id.content);
        for (int i = content.getChildCount() - 1; i >= 0; i--) {
            Object shown = content.getChildAt(i).getTag();
            if (shown instanceof BannerAdslot) {
                ((BannerAdslot) shown).destroy();
            }
        }
        container = new FrameLayout(activity);
        container.setTag(this);
        container.addView(adView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        content.addView(container, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    /** Takes the slot off the screen and releases its ad. */
    public void destroy() {
        if (container != null && container.getParent() instanceof ViewGroup) {
            ((ViewGroup) container.getParent()).removeView(container);
        }
        container = null;
        if (ad != null) {
            ad.destroy();
            ad = null;
        }
        adView = null;
    }
}
