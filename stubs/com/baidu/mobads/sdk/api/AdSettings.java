// Stand-in for the Baidu ad SDK's settings (the stand-in posts no notifications).
package com.baidu.mobads.sdk.api;

public final class AdSettings {
    private AdSettings() {
    }

    public static void setNotificationIcon(int iconResId) {
    }
}
