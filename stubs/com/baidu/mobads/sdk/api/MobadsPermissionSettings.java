// Stand-in for the Baidu ad SDK's permission switches: it keeps what the app allows (each is
// allowed until the app turns it off) and reads nothing of the device.
package com.baidu.mobads.sdk.api;

public final class MobadsPermissionSettings {
    private static volatile boolean readDeviceID = true;
    private static volatile boolean appList = true;
    private static volatile boolean location = true;
    private static volatile boolean storage = true;

    private MobadsPermissionSettings() {
    }

    public static void setPermissionReadDeviceID(boolean allowed) {
        readDeviceID = allowed;
    }

    public static void setPermissionAppList(boolean allowed) {
        appList = allowed;
    }

    public static void setPermissionLocation(boolean allowed) {
        location = allowed;
    }

    public static void setPermissionStorage(boolean allowed) {
        storage = allowed;
    }

    public static boolean getPermissionReadDeviceID() {
        return readDeviceID;
    }

    public static boolean getPermissionAppList() {
        return appList;
    }

    public static boolean getPermissionLocation() {
        return location;
    }

    public static boolean getPermissionStorage() {
        return storage;
    }
}
