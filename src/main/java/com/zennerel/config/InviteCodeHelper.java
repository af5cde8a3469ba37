/*
 * Creates and keeps an 8-character invite code in the private invite_prefs preferences. Each
 * character is drawn from 36 capital letters and digits with SecureRandom. Readers get null until
 * generateInviteCodeIfMissing has run.
 */
package com.zennerel.config;

import android.content.Context;
import android.content.SharedPreferences;

import java.security.SecureRandom;

/** 邀请码：8 位大写字母与数字，只生成一次并本地保存。 */
public final class InviteCodeHelper {
    private static final String PREFS = "invite_prefs";
    private static final String KEY_INVITE_CODE = "invite_code";
    private static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    private static final int LENGTH = 8;
    private static final SecureRandom RANDOM = new SecureRandom();

    private InviteCodeHelper() {
    }

    /** 已保存的邀请码；没有时为 null。 */
    public static String getInviteCode(Context context) {
        return prefs(context).getString(KEY_INVITE_CODE, null);
    }

    public static boolean hasInviteCode(Context context) {
        return getInviteCode(context) != null;
    }

    /** Synchronized, so overlapping calls generate at most one code. */
    public static synchronized void generateInviteCodeIfMissing(Context context) {
        // apply writes to disk later but updates the in-memory preferences at once, so the next
        // locked call sees the code and returns.
        if (hasInviteCode(context)) {
            return;
        }
        StringBuilder code = new StringBuilder(LENGTH);
        for (int i = 0; i < LENGTH; i++) {
            // nextInt(36) gives an index from 0 to 35, which allows 36^8 possible codes.
            code.append(ALPHABET.charAt(RANDOM.nextInt(ALPHABET.length())));
        }
        prefs(context).edit().putString(KEY_INVITE_CODE, code.toString()).apply();
    }

    private static SharedPreferences prefs(Context context) {
        // The application context avoids holding on to an activity and gives every caller the same
        // preferences file.
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
