package ads.ui;

import android.content.Context;
import android.os.Build;

/**
 * The device's identity and build for the report parameters, made once per process by init. Every value is non-null, "" where it is unknown,
 * because the reports keep them in a ConcurrentHashMap.
 */
public final class DeviceInfo {
    /** A stored value by key; "" when there is none. */
    public interface Lookup {
        String get(String key);
    }

    public static final class Holder {
        public static volatile DeviceInfo instance;
    }

    public static String oaid = "";
    public static int oaidAttempts;

    public String cuid = "";
    public String sn = "";
    // The ids live in the tools' preferences; nothing here makes them up.
    public final Lookup cuidStore;
    public final Lookup oaidProvider;
    public final Lookup snSource;
    public final String osVersion = nonNull(Build.VERSION.RELEASE);
    public final String model = nonNull(Build.MODEL);
    public final String brand = nonNull(Build.BRAND);
    // Left empty: the reporter fills it from Build.VERSION.SDK.
    public String sdkVersion = "";

    public DeviceInfo(Context context) {
        PrefsStore store = new PrefsStore(context, "ad_tools");
        cuidStore = store::getString;
        oaidProvider = store::getString;
        snSource = store::getString;
    }

    /** Makes the instance on the first call with a context; later calls, null ones too, keep it. */
    public static void init(Context context) {
        if (Holder.instance == null && context != null) {
            synchronized (DeviceInfo.class) {
                if (Holder.instance == null) {
                    Holder.instance = new DeviceInfo(context);
                }
            }
        }
    }

    public static String nonNull(String value) {
        return value == null ? "" : value;
    }
}
