// Stand-in for the Umeng Union SDK's rewarded ad: showing it reports the exposure, a valid reward
// and the dismissal on the main looper.
package com.umeng.union;

import com.umeng.union.api.UMUnionApi;

import java.util.HashMap;

public final class UMRewardAD {
    private UMUnionApi.RewardAdListener listener;

    public UMRewardAD() {
    }

    public void setAdInteractionListener(UMUnionApi.RewardAdListener listener) {
        this.listener = listener;
    }

    public void showAdPage() {
        UMUnionApi.RewardAdListener l = listener;
        if (l == null) {
            return;
        }
        StandIn.post(l::onExposed);
        StandIn.post(() -> l.onReward(true, new HashMap<>()));
        StandIn.post(l::onDismissed);
    }
}
