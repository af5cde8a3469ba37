// Stand-in for the Baidu ad SDK's settings (the stand-in posts no notifications; it reports the
// SDK version set by the system property dorlavex.baidu.sdk.version, 9.40 by default).
package com.baidu.mobads.sdk.api;

public final class AdSettings {
    private AdSettings() {
    }

    public static void setNotificationIcon(int iconResId) {
    }

    public static String getSDKVersion() {
        return System.getProperty("dorlavex.baidu.sdk.version", "9.40");
    }
}
