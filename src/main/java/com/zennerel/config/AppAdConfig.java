/*
 * Gives the placement id of each ad kind for the channel set in the manifest. Each public method
 * passes its four per-SDK ids to pick, which chooses among them with the same mapping as
 * AdSdkManager.
 */
package com.zennerel.config;

import android.content.Context;

import com.quatatix.sdk.config.BaiduAppAdConfig;
import com.selrevan.sdk.config.CsjAppAdConfig;
import com.umeng.sdk.config.UmAppAdConfig;
import com.velvolor.sdk.config.GdtAppAdConfig;

/** 当前通道的广告位 ID。 */
public final class AppAdConfig {
    private AppAdConfig() {
    }

    public static String bannerCodeId(Context context) {
        // The ids are passed in channel order: CSJ, GDT, Baidu, then Umeng.
        return pick(context, CsjAppAdConfig.BANNER_CODE_ID, GdtAppAdConfig.BANNER_POS_ID,
                BaiduAppAdConfig.BANNER_PLACE_ID, UmAppAdConfig.BANNER_CODE_ID);
    }

    public static String bannerMiniCodeId(Context context) {
        return pick(context, CsjAppAdConfig.BANNER_MINI_CODE_ID, GdtAppAdConfig.BANNER_MINI_POS_ID,
                BaiduAppAdConfig.BANNER_MINI_PLACE_ID, UmAppAdConfig.BANNER_MINI_CODE_ID);
    }

    public static String interstitialCodeId(Context context) {
        return pick(context, CsjAppAdConfig.AD_SLOT_INTERSTITIAL, GdtAppAdConfig.INTERSTITIAL_POS_ID,
                BaiduAppAdConfig.INTERSTITIAL_PLACE_ID, UmAppAdConfig.INTERSTITIAL_CODE_ID);
    }

    public static String feedCodeId(Context context) {
        return pick(context, CsjAppAdConfig.AD_FREE_CODE_ID, GdtAppAdConfig.FEED_POS_ID,
                BaiduAppAdConfig.FEED_PLACE_ID, UmAppAdConfig.FEED_CODE_ID);
    }

    public static String rewardCodeId(Context context) {
        return pick(context, CsjAppAdConfig.AD_SLOT_REWARD_VIDEO, GdtAppAdConfig.REWARD_POS_ID,
                BaiduAppAdConfig.REWARD_PLACE_ID, UmAppAdConfig.REWARD_CODE_ID);
    }

    /**
     * The channel is read from the manifest on each call. For example, channel 2 returns gdt, and
     * channel 0 or any unknown number returns umeng.
     */
    private static String pick(Context context, String csj, String gdt, String baidu, String umeng) {
        switch (AdSdkManager.getAdChannel(context)) {
            case 1:
                return csj;
            case 2:
                return gdt;
            case 3:
                return baidu;
            default:
                return umeng;
        }
    }
}
