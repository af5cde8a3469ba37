/*
 * Picks one of four ad SDKs from the integer AD_CHANNEL meta-data in the manifest, and routes SDK
 * start-up and privacy consent to it. The channel is read again on every call to initAd and
 * getProvider, and both use the same mapping. Each Provider wraps one SDK manager. The CSJ and
 * Baidu providers override revokePrivacyConsent to call their SDK's own revoke. The GDT and Umeng
 * providers are method references that keep the default, which sets agreement to false. Every
 * revoke path then clears PrivacyConsentManager's record as well.
 */
package com.zennerel.config;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import cn.dorlavex.app.config.PrivacyConsentManager;

import com.quatatix.sdk.config.BaiduAdSdkManager;
import com.selrevan.sdk.config.CsjAdSdkManager;
import com.umeng.sdk.config.UmAdSdkManager;
import com.velvolor.sdk.config.GdtAdSdkManager;

/**
 * 广告通道入口：通道号来自 manifest 的 meta-data "AD_CHANNEL"
 * （1 穿山甲，2 广点通，3 百度，其它值均为友盟）。
 */
public final class AdSdkManager {
    private static final String TAG = "AdSdkManager";
    private static final String META_AD_CHANNEL = "AD_CHANNEL";

    /** 当前通道 SDK 的隐私同意状态。 */
    public interface Provider {
        void setPrivacyAgreed(Context context, boolean agreed);

        /** 撤回同意：通道 SDK 与 {@link PrivacyConsentManager} 两处记录同时清除。 */
        default void revokePrivacyConsent(Context context) {
            // The SDK's own flag is cleared first, then the app-wide consent flag.
            setPrivacyAgreed(context, false);
            PrivacyConsentManager.setUserAgreed(context, false);
        }
    }

    private static final Provider CSJ = new Provider() {
        @Override public void setPrivacyAgreed(Context context, boolean agreed) {
            CsjAdSdkManager.setPrivacyAgreed(context, agreed);
        }

        @Override public void revokePrivacyConsent(Context context) {
            CsjAdSdkManager.revokePrivacyConsent(context);
            PrivacyConsentManager.setUserAgreed(context, false);
        }
    };

    /**
     * A method reference works because Provider has a single abstract method, so revoking takes
     * the default path.
     */
    private static final Provider GDT = GdtAdSdkManager::setPrivacyAgreed;

    private static final Provider BAIDU = new Provider() {
        @Override public void setPrivacyAgreed(Context context, boolean agreed) {
            BaiduAdSdkManager.setPrivacyAgreed(context, agreed);
        }

        @Override public void revokePrivacyConsent(Context context) {
            BaiduAdSdkManager.revokePrivacyConsent(context);
            PrivacyConsentManager.setUserAgreed(context, false);
        }
    };

    private static final Provider UMENG = UmAdSdkManager::setPrivacyAgreed;

    private AdSdkManager() {
    }

    /** 读取 manifest 中的通道号；没有配置时为 0（友盟）。 */
    public static int getAdChannel(Context context) {
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // With a default of 0, a missing key or a value that isn't an int gives 0, which falls
            // through to Umeng.
            return appInfo.metaData != null ? appInfo.metaData.getInt(META_AD_CHANNEL, 0) : 0;
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package not being found is logged and treated as channel 0.
            Log.e(TAG, "getAdChannel", e);
            return 0;
        }
    }

    /** 初始化当前通道的 SDK；未同意隐私政策时各 SDK 管理类不做任何事。 */
    public static void initAd(Context context) {
        // For example, AD_CHANNEL 3 starts only Baidu, while 0, 5 or -1 start Umeng.
        switch (getAdChannel(context)) {
            case 1:
                CsjAdSdkManager.init(context);
                break;
            case 2:
                GdtAdSdkManager.init(context);
                break;
            case 3:
                BaiduAdSdkManager.init(context);
                break;
            default:
                UmAdSdkManager.init(context);
                break;
        }
    }

    /**
     * Returns one of the four shared constant providers; none is created per call.
     */
    public static Provider getProvider(Context context) {
        switch (getAdChannel(context)) {
            case 1:
                return CSJ;
            case 2:
                return GDT;
            case 3:
                return BAIDU;
            default:
                return UMENG;
        }
    }
}
