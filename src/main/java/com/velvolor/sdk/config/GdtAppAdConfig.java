/*
 * Holds the fixed string identifiers passed to the GDT ad SDK: the application ID used by
 * GdtAdSdkManager at init, and one ad slot ID per ad format that platform views fall back to when
 * Flutter creation parameters give none.
 */
package com.velvolor.sdk.config;

/**
 * 优量汇（广点通）SDK 的 Application ID 与广告位 ID。
 */
public final class GdtAppAdConfig {

    private GdtAppAdConfig() {
    }

    /** Application ID */
    public static final String APP_ID = "YOUR_GDT_APP_ID";

    /** 横幅广告位 */
    public static final String BANNER_POS_ID = "YOUR_BANNER_POS_ID";

    /** 小横幅广告位 */
    public static final String BANNER_MINI_POS_ID = "YOUR_BANNER_MINI_POS_ID";

    /** 信息流广告位 */
    public static final String FEED_POS_ID = "YOUR_FEED_POS_ID";

    /** 激励视频广告位 */
    public static final String REWARD_POS_ID = "YOUR_REWARD_POS_ID";

    /** 插屏广告位 */
    public static final String INTERSTITIAL_POS_ID = "YOUR_INTERSTITIAL_POS_ID";

    /** 开屏广告位 */
    public static final String SPLASH_POS_ID = "YOUR_SPLASH_POS_ID";
}
