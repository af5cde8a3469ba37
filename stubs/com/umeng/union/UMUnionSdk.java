// Stand-in for the Umeng Union SDK's entry point: init succeeds; a load with a slot id delivers an
// ad on the main looper, an empty slot id (or a load before init) ends in onFailure.
package com.umeng.union;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.umeng.union.api.UMAdConfig;
import com.umeng.union.api.UMUnionApi;

public final class UMUnionSdk {
    private UMUnionSdk() {
    }

    /** Collects nothing, so there is nothing to prepare before consent. */
    public static void preInit(Context context, String appKey, String channel) {
    }

    public static void init(Context context, String appKey, String channel) {
        StandIn.initialized = context != null;
    }

    /** Keeps nothing to save before the process ends; only logs the call. */
    public static void onKillProcess(Context context) {
        Log.i("UMUnionSdk", "onKillProcess");
    }

    public static void loadNativeBannerAd(UMAdConfig config, UMUnionApi.AdLoadListener<UMNativeAD> listener) {
        StandIn.post(() -> {
            String error = StandIn.check(config.getSlotId());
            if (error != null) {
                listener.onFailure(UMUnionApi.AdType.NATIVE_BANNER, error);
            } else {
                listener.onSuccess(UMUnionApi.AdType.NATIVE_BANNER, new UMNativeAD(config.getSlotId()));
            }
        });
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

    /** Showing reports the exposure, then the close, on the main looper. */
    private static final class Interstitial implements UMUnionApi.AdDisplay {
        private UMUnionApi.AdEventListener eventListener;
        private UMUnionApi.AdCloseListener closeListener;

        @Override
        public void setAdEventListener(UMUnionApi.AdEventListener listener) {
            eventListener = listener;
        }

        @Override
        public void setAdCloseListener(UMUnionApi.AdCloseListener listener) {
            closeListener = listener;
        }

        @Override
        public void show(Activity activity) {
            StandIn.post(() -> {
                if (eventListener != null) {
                    eventListener.onExposed();
                }
            });
            StandIn.post(() -> {
                if (closeListener != null) {
                    closeListener.onClosed(UMUnionApi.AdType.INTERSTITIAL);
                }
            });
        }
    }
}
