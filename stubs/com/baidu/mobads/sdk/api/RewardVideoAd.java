// Stand-in for the Baidu ad SDK's rewarded video: load reports loaded and the video downloaded,
// show reports shown, play completion, a valid reward and the close, all on the main looper; an
// empty place id (or a load before init) ends in onAdFailed.
package com.baidu.mobads.sdk.api;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public final class RewardVideoAd {
    private final String placeId;
    private final RewardVideoAdListener listener;
    private String userId;
    private String extraInfo;
    private boolean ready;

    public RewardVideoAd(Activity activity, String placeId, RewardVideoAdListener listener) {
        this.placeId = placeId;
        this.listener = listener;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public void load() {
        StandIn.post(() -> {
            int error = StandIn.check(placeId);
            if (error != 0) {
                listener.onAdFailed(StandIn.message(error));
                return;
            }
            ready = true;
            listener.onAdLoaded();
            listener.onVideoDownloadSuccess();
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void show(Activity activity) {
        if (!ready) {
            return;
        }
        ready = false;
        Map<String, Object> reward = new HashMap<>();
        if (userId != null) {
            reward.put("userId", userId);
        }
        if (extraInfo != null) {
            reward.put("extraInfo", extraInfo);
        }
        StandIn.post(listener::onAdShow);
        StandIn.post(listener::playCompletion);
        StandIn.post(() -> listener.onRewardVerify(true, reward));
        StandIn.post(() -> listener.onAdClose(1f));
    }

    public interface RewardVideoAdListener {
        void onAdLoaded();

        void onAdShow();

        void onAdClick();

        void onAdClose(float playScale);

        void onAdFailed(String message);

        void onVideoDownloadSuccess();

        void onVideoDownloadFailed();

        void playCompletion();

        void onRewardVerify(boolean verify, Map<String, Object> rewardInfo);

        void onAdSkip(float playScale);
    }
}
