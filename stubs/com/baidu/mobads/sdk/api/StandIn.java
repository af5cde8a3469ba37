// Stand-in for the Baidu ad SDK's internals: what its stand-in classes share.
package com.baidu.mobads.sdk.api;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/** Main-looper posts, the init state, the load check and the placeholder ad view. */
final class StandIn {
    static final int ERROR_NOT_INITIALIZED = 4001;
    static final int ERROR_EMPTY_PLACE_ID = 4002;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    static volatile boolean initialized;

    private StandIn() {
    }

    static void post(Runnable runnable) {
        MAIN.post(runnable);
    }

    /** The error code of a load that cannot be served, or 0 when it can. */
    static int check(String placeId) {
        if (!initialized) {
            return ERROR_NOT_INITIALIZED;
        }
        return TextUtils.isEmpty(placeId) ? ERROR_EMPTY_PLACE_ID : 0;
    }

    static String message(int code) {
        return code == ERROR_NOT_INITIALIZED ? "BDAdConfig.init has not run" : "empty place id";
    }

    /** The ad's view: one solid shape with the word "Ad". */
    static View placeholder(Context context) {
        TextView view = new TextView(context);
        view.setText("Ad");
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(0xFFC62828);
        return view;
    }
}
