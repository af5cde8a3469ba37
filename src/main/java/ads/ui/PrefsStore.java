/*
 * Wraps a named, private SharedPreferences file so that reads and writes never throw to the
 * caller. A read returns "" on failure, and a write commits with apply(), which does not block.
 * Write failures are printed and otherwise ignored.
 */
package ads.ui;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Holds the application context so that a passed-in Activity is not retained.
 */
public final class PrefsStore {
    public final Context context;
    public final String name;

    public PrefsStore(Context context, String name) {
        this.context = context.getApplicationContext();
        this.name = name;
    }

    /**
     * Fetched again on each call; the platform returns the same instance for a given name.
     */
    public final SharedPreferences getPrefs() {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * Both a missing key and a failed read return the empty string.
     */
    public final String getString(String key) {
        try {
            return getPrefs().getString(key, "");
        } catch (Exception exception) {
            return "";
        }
    }

    public final void putString(String key, String value) {
        try {
            SharedPreferences.Editor editor = getPrefs().edit();
            editor.putString(key, value);
            editor.apply();
            return;
        } catch (Exception exception) {
            exception.printStackTrace();
            return;
        }
    }

    /**
     * A null value makes longValue() throw; the exception is printed and nothing is written.
     */
    public final void putLong(String key, Long value) {
        try {
            SharedPreferences.Editor editor = getPrefs().edit();
            editor.putLong(key, value.longValue());
            editor.apply();
            return;
        } catch (Exception exception) {
            exception.printStackTrace();
            return;
        }
    }

    /**
     * Always writes under the fixed key "sdk_int".
     */
    public final void setSdkInt(int sdkInt) {
        try {
            SharedPreferences.Editor editor = getPrefs().edit();
            editor.putInt("sdk_int", sdkInt);
            editor.apply();
            return;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            return;
        }
    }
}
