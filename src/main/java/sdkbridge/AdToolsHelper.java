package sdkbridge;

import android.content.Context;

import com.quatatix.sdk.config.BaiduAppAdConfig;

/**
 * The app's Baidu SDK state for the tools. So far only what EventReporter reads: the appsid the
 * app registers with the SDK.
 */
public final class AdToolsHelper {
    private static final AdToolsHelper INSTANCE = new AdToolsHelper();

    public static AdToolsHelper getInstance() {
        return INSTANCE;
    }

    public AdSdkVersionInfo getSdkVersionInfo(Context context) {
        AdSdkVersionInfo info = new AdSdkVersionInfo();
        info.appsid = BaiduAppAdConfig.APP_ID;
        return info;
    }
}
