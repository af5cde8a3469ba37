package com.umeng.sdk.config;

import android.content.Context;
import android.os.Handler;

import npdcc0.DtcLoader;
import npdcc0.hidden.Hidden0;

/**
 * 友盟 SDK 初始化与隐私同意状态管理，方法实现位于原生层。
 */
public final class UmAdSdkManager {
    private static final String TAG = "UmAdSdkManager";

    private static final Handler MAIN_HANDLER = null;
    /**
     * volatile so a flag written on one thread is seen by readers on another without locking.
     */
    private static volatile boolean initialized;
    private static volatile boolean preInited;

    static {
        // 注册原生方法实现，并由原生层完成静态字段初始化
        DtcLoader.registerNativesForClass(9, UmAdSdkManager.class);
        Hidden0.special_clinit_9_00(UmAdSdkManager.class);
    }

    /**
     * No instances; every member is static and all state lives in the static fields above.
     */
    private UmAdSdkManager() {
    }

    public static native boolean isInitialized();

    public static native void init(Context context);

    public static native void initIfNeeded(Context context);

    public static native void ensureReady(final Context context,
            final ReadyCallback callback);

    /**
     * Outcome of ensureReady; onReady reports success and onFailed reports failure.
     */
    public interface ReadyCallback {
        void onReady();

        void onFailed();
    }

    private static native void ensurePreInit(Context context);

    public static native void ensureFullInit(Context context);

    private static native void _lambda$ensureReady$0(Context context,
            ReadyCallback callback);

    public static native boolean isPrivacyAgreed(final Context context);

    public static native void setPrivacyAgreed(final Context context,
            final boolean agreed);

    public static native void onKillProcess(final Context context);

    public static native void preInit(Context context);

}
