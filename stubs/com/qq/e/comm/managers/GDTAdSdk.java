// Stand-in for the GDT SDK's entry point: init and start succeed, with no network.
package com.qq.e.comm.managers;

import android.content.Context;

public final class GDTAdSdk {
    private static volatile boolean initialized;
    static volatile boolean started;

    private GDTAdSdk() {
    }

    public static void initWithoutStart(Context context, String appId) {
        initialized = context != null;
    }

    /** Answers on the main looper: success once initWithoutStart has run, failure before it. */
    public static void start(OnStartListener listener) {
        StandIn.post(() -> {
            if (!initialized) {
                listener.onStartFailed(new IllegalStateException("initWithoutStart has not run"));
                return;
            }
            started = true;
            listener.onStartSuccess();
        });
    }

    public interface OnStartListener {
        void onStartSuccess();

        void onStartFailed(Exception e);
    }
}
