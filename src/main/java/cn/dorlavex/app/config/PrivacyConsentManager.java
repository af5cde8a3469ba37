/*
 * Stores the user's privacy consent as one boolean in app-private shared preferences; reads
 * default to false, so an unset value means not agreed.
 */
package cn.dorlavex.app.config;

import android.content.Context;
import android.content.SharedPreferences;

public class PrivacyConsentManager {

    private static final String PREF_NAME = "privacy_consent_preferences";

    private static final String KEY_USER_AGREED = "key_user_agreed";

    private PrivacyConsentManager() {

    }

    public static boolean hasUserAgreed(Context context) {
        SharedPreferences preferences = getSharedPreferences(context);
        return preferences.getBoolean(KEY_USER_AGREED, false);
    }

    public static void setUserAgreed(Context context, boolean agreed) {
        // apply() writes to disk asynchronously but updates memory at once, so a hasUserAgreed
        // call right after already reads the new value.
        getSharedPreferences(context).edit().putBoolean(KEY_USER_AGREED, agreed).apply();
    }

    private static SharedPreferences getSharedPreferences(Context context) {
        // Going through the application context gives every caller the same preferences file,
        // whichever context it passes.
        Context appContext = context.getApplicationContext();
        return appContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

}
