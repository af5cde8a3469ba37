// Stand-in for the Baidu ad SDK's express ad: its view is a placeholder, and render reports
// success and the exposure on the main looper.
package com.baidu.mobads.sdk.api;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public final class ExpressResponse {
    private View view;
    private ExpressInteractionListener listener;

    ExpressResponse(Context context) {
        view = StandIn.placeholder(context);
    }

    public void setInteractionListener(ExpressInteractionListener listener) {
        this.listener = listener;
    }

    public void render() {
        StandIn.post(() -> {
            if (listener != null && view != null) {
                listener.onAdRenderSuccess(view, 0f, 0f);
                listener.onAdExposed();
            }
        });
    }

    public View getExpressAdView() {
        return view;
    }

    /** The stand-in's ads have the plain template style. */
    public int getStyleType() {
        return 0;
    }

    public void destroy() {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        view = null;
        listener = null;
    }

    public interface ExpressInteractionListener {
        void onAdExposed();

        void onAdRenderSuccess(View view, float width, float height);

        void onAdRenderFail(View view, String message, int code);

        void onAdUnionClick();

        void onAdClick();
    }
}
