// Stand-in for the Umeng Union SDK's entry point: a load with a slot id delivers an ad on the main
// looper, an empty slot id ends in onFailure.
package com.umeng.union;

import android.app.Activity;

import com.umeng.union.api.UMAdConfig;
import com.umeng.union.api.UMUnionApi;

public final class UMUnionSdk {
    private UMUnionSdk() {
    }

    public static void loadInterstitialAd(UMAdConfig config,
                                          UMUnionApi.AdLoadListener<UMUnionApi.AdDisplay> listener) {
        StandIn.post(() -> {
            String error = StandIn.check(config.getSlotId());
            if (error != null) {
                listener.onFailure(UMUnionApi.AdType.INTERSTITIAL, error);
            } else {
                listener.onSuccess(UMUnionApi.AdType.INTERSTITIAL, new Interstitial());
            }
        });
    }

    /** Showing reports the exposure on the main looper. */
    private static final class Interstitial implements UMUnionApi.AdDisplay {
        private UMUnionApi.AdEventListener eventListener;

        @Override
        public void setAdEventListener(UMUnionApi.AdEventListener listener) {
            eventListener = listener;
        }

        @Override
        public void show(Activity activity) {
            StandIn.post(() -> {
                if (eventListener != null) {
                    eventListener.onExposed();
                }
            });
        }
    }
}
