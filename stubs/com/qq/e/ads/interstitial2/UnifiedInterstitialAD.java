// Stand-in for the GDT SDK's interstitial: loadAD reports received and rendered, show reports
// opened, exposed and closed, all on the main looper; an empty pos id (or a load before start)
// ends in onNoAD.
package com.qq.e.ads.interstitial2;

import android.app.Activity;

import com.qq.e.comm.managers.StandIn;
import com.qq.e.comm.util.AdError;

public class UnifiedInterstitialAD {
    private final String posId;
    private UnifiedInterstitialADListener listener;

    public UnifiedInterstitialAD(Activity activity, String posId, UnifiedInterstitialADListener listener) {
        this.posId = posId;
        this.listener = listener;
    }

    /** Never called back: the stand-in's ads have no video. */
    public void setMediaListener(UnifiedInterstitialMediaListener mediaListener) {
    }

    public void loadAD() {
        StandIn.post(() -> {
            UnifiedInterstitialADListener l = listener;
            if (l == null) {
                return;
            }
            AdError error = StandIn.check(posId);
            if (error != null) {
                l.onNoAD(error);
                return;
            }
            l.onADReceive();
            l.onRenderSuccess();
        });
    }

    public void show(Activity activity) {
        UnifiedInterstitialADListener l = listener;
        if (l == null) {
            return;
        }
        StandIn.post(l::onADOpened);
        StandIn.post(l::onADExposure);
        StandIn.post(l::onADClosed);
    }

    public void destroy() {
        listener = null;
    }
}
