// Stand-in for the Umeng Union SDK's API types and its rewarded-ad load, which delivers an ad on
// the main looper for a slot id and ends in onFailure for an empty one.
package com.umeng.union.api;

import android.app.Activity;
import android.view.View;

import com.umeng.union.StandIn;
import com.umeng.union.UMRewardAD;

import java.util.Map;

public final class UMUnionApi {
    private UMUnionApi() {
    }

    /**
     * Fetches nothing: after init, any non-empty slot id gets an ad, unlike the real SDK, which
     * requests one from its server.
     */
    public static void loadReward(Activity activity, String slotId, AdLoadListener<UMRewardAD> listener) {
        StandIn.post(() -> {
            String error = StandIn.check(slotId);
            if (error != null) {
                listener.onFailure(AdType.REWARD, error);
            } else {
                listener.onSuccess(AdType.REWARD, new UMRewardAD());
            }
        });
    }

    public enum AdType {
        INTERSTITIAL,
        REWARD,
        NATIVE_BANNER
    }

    public interface AdLoadListener<T> {
        void onSuccess(AdType type, T ad);

        void onFailure(AdType type, String message);
    }

    public interface AdEventListener {
        void onExposed();

        void onClicked(View view);

        void onError(int code, String message);
    }

    public interface RewardAdListener extends AdEventListener {
        void onDismissed();

        void onReward(boolean verify, Map<String, Object> data);
    }

    public interface VideoListener {
        void onReady();

        void onStart();

        void onPause();

        void onCompleted();

        void onError(String message);
    }

    public interface VideoPlayer {
        void start();

        void pause();
    }

    public interface AdDisplay {
        void setAdEventListener(AdEventListener listener);

        void setAdCloseListener(AdCloseListener listener);

        void show(Activity activity);
    }

    public interface AdCloseListener {
        void onClosed(AdType type);
    }
}
