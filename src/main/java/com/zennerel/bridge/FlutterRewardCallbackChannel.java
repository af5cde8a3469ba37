/*
 * Channel and method names used by the reward helpers in AdFlutterChannelInvoker; "finished" and
 * "shown" reuse the same strings as the interstitial channel.
 */
package com.zennerel.bridge;

/** 激励回调信道名与方法名。 */
public final class FlutterRewardCallbackChannel {

    public static final String NAME = "cn.dorlavex.app/reward_callback";
    public static final String METHOD_FINISHED = "finished";
    public static final String METHOD_SHOWN = "shown";
    public static final String METHOD_REWARD = "reward";

    private FlutterRewardCallbackChannel() {}
}
