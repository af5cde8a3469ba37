/*
 * Holds the app key, the channel and one code ID per ad format, which the SDK manager and the ad
 * views pass to the ad SDK.
 */
package com.umeng.sdk.config;

public final class UmAppAdConfig {
    private UmAppAdConfig() {
    }

    /** 友盟应用 AppKey */
    public static final String APP_KEY = "YOUR_UMENG_APP_KEY";

    /**
     * Passed together with APP_KEY to both preInit and init in UmAdSdkManager.
     */
    public static final String CHANNEL = "Umeng";

    public static final String FEED_CODE_ID = "YOUR_FEED_CODE_ID";

    /** Banner 小横图 */
    public static final String BANNER_MINI_CODE_ID = "YOUR_BANNER_MINI_CODE_ID";

    /** Banner 标准 */
    public static final String BANNER_CODE_ID = "YOUR_BANNER_CODE_ID";

    /** 插屏 */
    public static final String INTERSTITIAL_CODE_ID = "YOUR_INTERSTITIAL_CODE_ID";

    /** 激励视频 */
    public static final String REWARD_CODE_ID = "YOUR_REWARD_CODE_ID";

    /** 开屏 */
    public static final String CODE_ID_SPLASH = "YOUR_SPLASH_CODE_ID";
}
