// Stand-in for the Pangle (CSJ) SDK's express (template) ad: its view is a placeholder, and
// render reports success and the impression on the main looper.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public final class TTNativeExpressAd {
    private final float width;
    private final float height;
    private View view;
    private ExpressAdInteractionListener listener;

    TTNativeExpressAd(Context context, float width, float height) {
        this.view = StandIn.placeholder(context);
        this.width = width;
        this.height = height;
    }

    public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
        this.listener = listener;
    }

    public View getExpressAdView() {
        return view;
    }

    /**
     * Here render always succeeds with the slot's sizes and reports the show at once, even if the
     * view is not attached; the Pangle ad can fail to render.
     */
    public void render() {
        StandIn.post(() -> {
            if (listener != null && view != null) {
                listener.onRenderSuccess(view, width, height);
                listener.onAdShow(view, 1);
            }
        });
    }

    public void destroy() {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        view = null;
        listener = null;
    }

    public interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String msg, int code);

        void onRenderSuccess(View view, float width, float height);
    }
}
