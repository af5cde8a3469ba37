package sdkbridge;

import ads.ui.PrefsStore;

/**
 * A snapshot of the app's Baidu SDK state, made by AdToolsHelper.getSdkVersionInfo. sdkVersion is
 * the version the SDK reports, a decimal such as "9.37".
 */
public final class AdSdkVersionInfo {
    public String appsid = "";
    public String sdkVersion = "";
    public boolean initialized;
    public String model = "";
    public String sysId = "";
    public String packageName = "";
    // the tools' preferences ("ad_tools"), where imei and oaid are read
    public PrefsStore prefs;

    public String getAppSid() {
        return appsid;
    }
}
