// Stand-in for the GDT SDK's internals: what its stand-in classes share.
package com.qq.e.comm.managers;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.qq.e.comm.util.AdError;

/** Main-looper posts, the load checks and the placeholder ad view. */
public final class StandIn {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private StandIn() {
    }

    public static void post(Runnable runnable) {
        MAIN.post(runnable);
    }

    /** Why a load cannot be served, or null when it can. */
    public static AdError check(String posId) {
        if (!GDTAdSdk.started) {
            return new AdError(4001, "GDTAdSdk.start has not succeeded");
        }
        if (TextUtils.isEmpty(posId)) {
            return new AdError(4002, "empty pos id");
        }
        return null;
    }

    /** The ad's view: one solid shape with the word "Ad". */
    public static View placeholder(Context context) {
        TextView view = new TextView(context);
        view.setText("Ad");
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(0xFF1565C0);
        return view;
    }
}
