package sdkbridge;

/**
 * A snapshot of the app's Baidu SDK state. The SDK version stays "" until it is read from the SDK.
 */
public final class AdSdkVersionInfo {
    public String appsid = "";
    public String sdkVersion = "";

    public String getAppSid() {
        return appsid;
    }

    public String getVersion() {
        return sdkVersion;
    }
}
