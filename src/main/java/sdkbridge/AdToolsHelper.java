/*
 * Gathers the app's ad SDK state for the tools and keeps two switches for the life of the process.
 * One shared instance holds a Bundle that putValue writes and getBundle reads; both methods are
 * synchronized on that instance, so calls from different threads take turns on it.
 * getSdkVersionInfo and getBundle(101) read the SDK and the device afresh on every call.
 * setConfigMode writes to the "ad_tools" preferences, the same file that getSdkVersionInfo wraps
 * in a PrefsStore.
 */
package sdkbridge;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import com.baidu.mobads.sdk.api.AdSettings;
import com.baidu.mobads.sdk.api.MobadsPermissionSettings;
import com.quatatix.sdk.config.BaiduAdSdkManager;
import com.quatatix.sdk.config.BaiduAppAdConfig;

import ads.ui.PrefsStore;

/**
 * The app's Baidu SDK state for the tools. Values are written with putValue (200 debug mode, 201
 * log collection) and read back with getBundle (102 and 103); bundle 101 holds the SDK's
 * permission flags. The switches live as long as the process.
 */
public final class AdToolsHelper {
    /**
     * Created eagerly when the class loads, so every caller of getInstance gets this same object.
     */
    private static final AdToolsHelper INSTANCE = new AdToolsHelper();
    /**
     * Keys are whatever putValue was given, but getBundle reads back only "debug_mode" and
     * "logout".
     */
    private final Bundle values = new Bundle();

    public static AdToolsHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Nothing is cached: each call builds a new snapshot and a new PrefsStore.
     */
    public AdSdkVersionInfo getSdkVersionInfo(Context context) {
        AdSdkVersionInfo info = new AdSdkVersionInfo();
        info.appsid = BaiduAppAdConfig.APP_ID;
        info.sdkVersion = AdSettings.getSDKVersion();
        info.initialized = BaiduAdSdkManager.isInitialized();
        info.model = Build.MODEL;
        info.sysId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        info.packageName = context.getPackageName();
        info.prefs = new PrefsStore(context, "ad_tools");
        return info;
    }

    /** The ad-config tab restores its switch from this value. */
    public static void setConfigMode(Context context, boolean enabled) {
        // apply() writes to disk in the background, but a read in the same process right after it
        // already sees the new value.
        context.getSharedPreferences("ad_tools", Context.MODE_PRIVATE).edit().putBoolean("ad_config_mode", enabled).apply();
    }

    public synchronized void putValue(int type, String key, boolean value) {
        // The type only gates the write and does not choose the key: putValue(200, "logout", true)
        // followed by getBundle(103) answers true. Any other type is dropped without notice.
        if (type == 200 || type == 201) {
            values.putBoolean(key, value);
        }
    }

    /**
     * Each call returns a new Bundle; an unknown type gets an empty one.
     */
    public synchronized Bundle getBundle(int type) {
        Bundle bundle = new Bundle();
        switch (type) {
            case 101:
                bundle.putBoolean("permission_location", MobadsPermissionSettings.getPermissionLocation());
                bundle.putBoolean("permission_storage", MobadsPermissionSettings.getPermissionStorage());
                bundle.putBoolean("permission_app_list", MobadsPermissionSettings.getPermissionAppList());
                bundle.putBoolean("permission_read_phone_state", MobadsPermissionSettings.getPermissionReadDeviceID());
                break;
            case 102:
                // Bundle.getBoolean answers false for a key never put, so 102 reads false until a
                // value is written.
                bundle.putBoolean("debug_mode", values.getBoolean("debug_mode"));
                break;
            case 103:
                bundle.putBoolean("logout", values.getBoolean("logout"));
                break;
        }
        return bundle;
    }
}
