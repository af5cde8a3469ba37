// Stand-in for the Pangle (CSJ) SDK's internals: what its stand-in classes share.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/** Main-looper posts, the load checks and the placeholder ad view. */
final class StandIn {
    static final int ERROR_NOT_INITIALIZED = 4001;
    static final int ERROR_EMPTY_CODE_ID = 4002;
    static final int ERROR_NETWORK = 4003;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private StandIn() {
    }

    static void post(Runnable runnable) {
        MAIN.post(runnable);
    }

    static void postDelayed(Runnable runnable, long delayMs) {
        MAIN.postDelayed(runnable, delayMs);
    }

    /** Reports why a load cannot be served through onError; true when it cannot. */
    static boolean failed(Context context, AdSlot slot, ErrorListener listener) {
        if (!TTAdSdk.isInitialized()) {
            listener.onError(ERROR_NOT_INITIALIZED, "TTAdSdk.init has not run");
            return true;
        }
        if (!isNetworkConnected(context)) {
            listener.onError(ERROR_NETWORK, "no network");
            return true;
        }
        if (slot == null || TextUtils.isEmpty(slot.getCodeId())) {
            listener.onError(ERROR_EMPTY_CODE_ID, "empty code id");
            return true;
        }
        return false;
    }

    @SuppressWarnings("deprecation")
    private static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = context.getSystemService(ConnectivityManager.class);
        NetworkInfo network = cm == null ? null : cm.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    /** The ad's view: one solid shape with the word "Ad". */
    static View placeholder(Context context) {
        TextView view = new TextView(context);
        view.setText("Ad");
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(0xFFE65100);
        return view;
    }

    interface ErrorListener {
        void onError(int code, String message);
    }
}
