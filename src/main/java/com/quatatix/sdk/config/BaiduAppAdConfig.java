package com.quatatix.sdk.config;

/**
 * 百度网盟 SDK 广告位 ID 配置。
 */
public final class BaiduAppAdConfig {
    /**
     * Constants only. APP_ID goes to BDAdConfig.Builder.setAppsid, and BANNER_PLACE_ID is read by
     * BannerPlatformView for channel 3.
     */
    private BaiduAppAdConfig() {}

    /** 百度网盟 AppSID */
    public static final String APP_ID = "YOUR_BAIDU_APP_SID";

    // ---------------------------------------------------------------------
    // 百度网盟 SDK 广告位 ID（按广告类型区分）
    // ---------------------------------------------------------------------

    /** 开屏广告位 ID */
    public static final String SPLASH_PLACE_ID = "19499869";
    /** 激励视频广告位 ID */
    public static final String REWARD_PLACE_ID = "19499883";
    /** 信息流广告位 ID */
    public static final String FEED_PLACE_ID = "19499874";
    /** 插屏广告位 ID */
    public static final String INTERSTITIAL_PLACE_ID = "19499878";

    /** Banner广告广告位 ID */
    public static final String BANNER_PLACE_ID = "19499949";


    /** Banner MiniProgram广告广告位 ID */
    public static final String BANNER_MINI_PLACE_ID = "19500000";
}
