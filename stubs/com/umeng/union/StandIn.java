// Stand-in for the Umeng Union SDK's internals: what its stand-in classes share.
package com.umeng.union;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;

/** Main-looper posts, the init state, the load check and the placeholder ad view. */
public final class StandIn {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    static volatile boolean initialized;

    private StandIn() {
    }

    public static void post(Runnable runnable) {
        MAIN.post(runnable);
    }

    /** Why a load cannot be served, or null when it can. */
    public static String check(String slotId) {
        if (!initialized) {
            return "UMUnionSdk.init has not run";
        }
        return TextUtils.isEmpty(slotId) ? "empty slot id" : null;
    }

    /** The ad's view: one solid shape with the word "Ad" (and the ad's text). */
    static TextView placeholder(Context context, String text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(0xFF2E7D32);
        return view;
    }
}
