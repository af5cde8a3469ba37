/*
 * Loads a CSJ reward video for one code id and plays it as soon as the SDK says it is cached,
 * turning the ad's callbacks into the three RewardListener calls. loadAndShow hands the request to
 * TTAdManagerHolder's runAfterInit, and the cached callback that carries the ad calls show. show
 * sets the interaction listener before starting playback on the stored activity. One run can
 * report a reward and then a close, and each call to loadAndShow starts a new request.
 */
package cn.dorlavex.app.utils;

import android.app.Activity;
import android.os.Bundle;

import cn.dorlavex.app.config.TTAdManagerHolder;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;

/**
 * One CSJ reward video for a code id: loaded once the SDK is ready, shown on the activity once
 * cached, and its outcome told to the listener.
 */
public class RewardAdslot {

    public interface RewardListener {
        void onRewardClosed();

        void onRewardEarned(String rewardName, int rewardAmount);

        void onRewardFailed(String reason);
    }

    private final Activity activity;

    private final String codeId;

    private final RewardListener listener;

    public RewardAdslot(Activity activity, String codeId, RewardListener listener) {
        this.activity = activity;
        this.codeId = codeId;
        this.listener = listener;
    }

    public void loadAndShow() {
        TTAdManagerHolder.getInstance().runAfterInit(activity, () -> {
            // Only the code id and a portrait orientation are set; no count or size is given for
            // this slot.
            AdSlot slot = new AdSlot.Builder()
                    .setCodeId(codeId)
                    .setOrientation(TTAdConstant.VERTICAL)
                    .build();
            TTAdSdk.getAdManager().createAdNative(activity).loadRewardVideoAd(slot, new TTAdNative.RewardVideoAdListener() {
                @Override
                public void onError(int code, String message) {
                    // The SDK's error code is dropped, so only its message reaches the listener as
                    // the reason.
                    listener.onRewardFailed(message);
                }

                // Nothing happens on load alone, because showing waits for the cached callback.
                @Override
                public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                }

                // This overload carries no ad to show, so only the overload below acts.
                @Override
                public void onRewardVideoCached() {
                }

                @Override
                public void onRewardVideoCached(TTRewardVideoAd ad) {
                    show(ad);
                }
            });
        });
    }

    private void show(TTRewardVideoAd ad) {
        // The listener is set before showRewardVideoAd, so no callback from this showing comes
        // before it.
        ad.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
            @Override
            public void onAdShow() {
            }

            @Override
            public void onAdVideoBarClick() {
            }

            @Override
            public void onAdClose() {
                // Fires on close whether or not a reward was earned.
                listener.onRewardClosed();
            }

            @Override
            public void onVideoComplete() {
            }

            @Override
            public void onVideoError() {
                listener.onRewardFailed("video error");
            }

            // Name and amount go on as the SDK gives them, and errorCode and errorMsg are never
            // reported.
            @Override
            public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg) {
                // Only a valid reward is earned.
                if (rewardVerify) {
                    listener.onRewardEarned(rewardName, rewardAmount);
                }
            }

            @Override
            public void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo) {
            }

            @Override
            public void onSkippedVideo() {
            }
        });
        // Plays on the activity given at construction, not on whichever activity is current when
        // caching ends.
        ad.showRewardVideoAd(activity);
    }
}
