// Stand-in for the Pangle (CSJ) SDK's splash ad: showing it puts its placeholder view in the given
// container and reports shown, then, when its display time is over, closed, on the main looper.
package com.bytedance.sdk.openadsdk;

import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.mediation.manager.MediationBaseManager;

public final class CSJSplashAd {
    /** How long a shown splash stays before it closes itself. */
    static final long DISPLAY_MS = 3000;
    /** The close type reported when the display time is over. */
    static final int CLOSE_TYPE_COUNT_DOWN_OVER = 2;

    private final MediationBaseManager mediationManager = new MediationBaseManager();
    private SplashAdListener listener;

    CSJSplashAd() {
    }

    public MediationBaseManager getMediationManager() {
        return mediationManager;
    }

    public void setSplashAdListener(SplashAdListener listener) {
        this.listener = listener;
    }

    public void showSplashView(ViewGroup container) {
        if (container == null || mediationManager.isDestroyed()) {
            return;
        }
        container.addView(StandIn.placeholder(container.getContext()),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        StandIn.post(() -> {
            if (listener != null) {
                listener.onSplashAdShow(this);
            }
        });
        StandIn.postDelayed(() -> {
            if (listener != null && !mediationManager.isDestroyed()) {
                listener.onSplashAdClose(this, CLOSE_TYPE_COUNT_DOWN_OVER);
            }
        }, DISPLAY_MS);
    }

    public interface SplashAdListener {
        void onSplashAdShow(CSJSplashAd ad);

        void onSplashAdClick(CSJSplashAd ad);

        void onSplashAdClose(CSJSplashAd ad, int closeType);
    }
}
