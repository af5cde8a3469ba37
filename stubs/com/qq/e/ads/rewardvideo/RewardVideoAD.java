// Stand-in for the GDT SDK's rewarded video: loadAD reports loaded and cached, showAD reports
// shown, exposed, a reward, video complete and closed, all on the main looper; an empty pos id (or
// a load before start) ends in onError.
package com.qq.e.ads.rewardvideo;

import android.app.Activity;
import android.content.Context;

import com.qq.e.comm.managers.StandIn;
import com.qq.e.comm.util.AdError;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class RewardVideoAD {
    private final String posId;
    private final RewardVideoADListener listener;
    private boolean loaded;

    public RewardVideoAD(Context context, String posId, RewardVideoADListener listener) {
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAD() {
        StandIn.post(() -> {
            AdError error = StandIn.check(posId);
            if (error != null) {
                listener.onError(error);
                return;
            }
            loaded = true;
            listener.onADLoad();
            listener.onVideoCached();
        });
    }

    public void showAD(Activity activity) {
        if (!loaded) {
            StandIn.post(() -> listener.onError(new AdError(4003, "no ad loaded")));
            return;
        }
        loaded = false;
        Map<String, Object> reward = new HashMap<>();
        reward.put("transId", UUID.randomUUID().toString());
        StandIn.post(listener::onADShow);
        StandIn.post(listener::onADExpose);
        StandIn.post(() -> listener.onReward(reward));
        StandIn.post(listener::onVideoComplete);
        StandIn.post(listener::onADClose);
    }
}
