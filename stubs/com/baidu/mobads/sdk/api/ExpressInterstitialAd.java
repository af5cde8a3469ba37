// Stand-in for the Baidu ad SDK's interstitial: load reports loaded and cached, show reports the
// exposure and the close, all on the main looper; an empty place id (or a load before init) ends
// in onAdFailed.
package com.baidu.mobads.sdk.api;

import android.app.Activity;
import android.content.Context;

public final class ExpressInterstitialAd {
    private final String placeId;
    private ExpressInterstitialListener listener;

    public ExpressInterstitialAd(Context context, String placeId) {
        this.placeId = placeId;
    }

    public void setLoadListener(ExpressInterstitialListener listener) {
        this.listener = listener;
    }

    public void load() {
        StandIn.post(() -> {
            ExpressInterstitialListener l = listener;
            if (l == null) {
                return;
            }
            int error = StandIn.check(placeId);
            if (error != 0) {
                l.onAdFailed(error, StandIn.message(error));
                return;
            }
            l.onADLoaded();
            l.onAdCacheSuccess();
        });
    }

    public void show(Activity activity) {
        ExpressInterstitialListener l = listener;
        if (l == null) {
            return;
        }
        StandIn.post(l::onADExposed);
        StandIn.post(l::onAdClose);
    }

    public void destroy() {
        listener = null;
    }
}
