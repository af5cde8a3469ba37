// Stand-in for the Pangle (CSJ) SDK's entry point: init and start succeed and send nothing; its
// loads need the device to be online, as the real SDK's do.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public final class TTAdSdk {
    private static volatile boolean initialized;
    private static volatile boolean ready;

    private TTAdSdk() {
    }

    public static boolean init(Context context, TTAdConfig config) {
        initialized = context != null && config != null;
        return initialized;
    }

    /** Answers on the main looper: success once init has run, fail before it. */
    public static void start(Callback callback) {
        StandIn.post(() -> {
            if (!initialized) {
                callback.fail(StandIn.ERROR_NOT_INITIALIZED, "TTAdSdk.init has not run");
                return;
            }
            ready = true;
            callback.success();
        });
    }

    public static boolean isSdkReady() {
        return ready;
    }

    public static TTAdManager getAdManager() {
        return new TTAdManager();
    }

    static boolean isInitialized() {
        return initialized;
    }

    public interface Callback {
        void success();

        void fail(int code, String msg);
    }
}
