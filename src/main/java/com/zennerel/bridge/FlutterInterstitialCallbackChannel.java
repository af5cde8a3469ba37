/*
 * Channel and method names for interstitial callbacks, shared by the interstitial platform view
 * and AdFlutterChannelInvoker, so both send to the same Dart handler.
 */
package com.zennerel.bridge;

/**
 * 插屏回调信道：插屏结束后调用 <strong>finished</strong>；<strong>shown</strong> 表示开始展示。
 */
public final class FlutterInterstitialCallbackChannel {

    public static final String NAME = "cn.dorlavex.app/interstitial_callback";
    public static final String METHOD_FINISHED = "finished";
    public static final String METHOD_SHOWN = "shown";

    private FlutterInterstitialCallbackChannel() {}
}
