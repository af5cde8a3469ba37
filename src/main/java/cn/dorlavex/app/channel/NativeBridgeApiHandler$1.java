package cn.dorlavex.app.channel;

import cn.dorlavex.app.utils.RewardAdslot;

/**
 * Forwards each reward outcome to the handler's private notify methods, passing the name, amount
 * and reason through unchanged.
 */
class NativeBridgeApiHandler$1 implements RewardAdslot.RewardListener {

    final NativeBridgeApiHandler handler;

    NativeBridgeApiHandler$1(final NativeBridgeApiHandler handler) {
        this.handler = handler;
    }

    public void onRewardClosed() {
        NativeBridgeApiHandler._$$Nest$mnotifyFlutterClosed(handler);
    }

    public void onRewardEarned(String rewardName, int rewardAmount) {
        NativeBridgeApiHandler._$$Nest$mnotifyFlutterEarned(handler, rewardName, rewardAmount);
    }

    public void onRewardFailed(String reason) {
        NativeBridgeApiHandler._$$Nest$mnotifyFlutterFailed(handler, reason);
    }

}
