/*
 * Holds the app ID given to the ad SDK at init and the code IDs that name each ad slot in
 * requests.
 */
package com.selrevan.sdk.config;

/**
 * 穿山甲应用 ID 与广告位 Code ID。
 */
public final class CsjAppAdConfig {
    private CsjAppAdConfig() {
    }

    /**
     * Read by CsjAdSdkManager when it builds the SDK config.
     */
    public static final String APP_ID = "YOUR_PANGLE_APP_ID";

    public static final String BANNER_CODE_ID = "YOUR_BANNER_CODE_ID";

    public static final String BANNER_MINI_CODE_ID = "YOUR_BANNER_MINI_CODE_ID";

    public static final String  SPLASH_CODE_ID = "YOUR_SPLASH_CODE_ID";

    public static final String AD_FREE_CODE_ID = "YOUR_AD_FREE_CODE_ID";

    public static final String AD_SLOT_REWARD_VIDEO = "YOUR_REWARD_VIDEO_CODE_ID";

    public static final String AD_SLOT_INTERSTITIAL = "YOUR_INTERSTITIAL_CODE_ID";
}
