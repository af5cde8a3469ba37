/*
 * Gates the ad SDK's setup on a stored privacy-consent flag. Pre-initialization runs once per
 * process with or without consent, and full initialization runs once only after the
 * "privacy_agreed" flag in "ad_prefs" is true. Both steps share one class-level lock and two
 * volatile flags, so the unlocked fast-path reads see values written inside the lock. Callers
 * either call initIfNeeded directly or use ensureReady to get the outcome on the main thread, and
 * onKillProcess reaches the SDK only after full initialization.
 */
package com.umeng.sdk.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.umeng.union.UMUnionSdk;

/**
 * 友盟 SDK 初始化与隐私同意状态管理。
 */
public final class UmAdSdkManager {
    private static final String TAG = "UmAdSdkManager";

    /**
     * Bound to the main looper, so every ensureReady callback runs on the UI thread whichever
     * thread called it.
     */
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());
    /**
     * Written only inside the class lock; volatile lets readers such as ensureReady and
     * onKillProcess check it without locking.
     */
    private static volatile boolean initialized;
    private static volatile boolean preInited;

    private UmAdSdkManager() {
    }

    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * 等同于 {@link #initIfNeeded(Context)}。
     */
    public static void init(Context context) {
        initIfNeeded(context);
    }

    /**
     * 完整初始化，仅在用户已同意隐私政策时执行，且每个进程只执行一次。
     */
    public static void initIfNeeded(Context context) {
        if (context == null) {
            return;
        }
        // Pre-init runs before the consent check, so the SDK is already pre-initialized when
        // consent is given later.
        ensurePreInit(context);
        if (!isPrivacyAgreed(context)) {
            return;
        }
        // The consent check above is unlocked, but the flag test and the SDK call happen under the
        // lock, so two concurrent callers produce one init.
        synchronized (UmAdSdkManager.class) {
            if (initialized) {
                return;
            }
            UMUnionSdk.init(context.getApplicationContext(), UmAppAdConfig.APP_KEY, UmAppAdConfig.CHANNEL);
            initialized = true;
        }
        Log.i(TAG, "友盟 sdk 初始化完成");
    }

    /**
     * 确保 SDK 已初始化后在主线程回调 onReady；未同意隐私政策则回调 onFailed。
     */
    public static void ensureReady(final Context context,
            final ReadyCallback callback) {
        if (context == null || callback == null) {
            return;
        }
        // Posted even when called on the main thread, so the callback always runs asynchronously.
        MAIN_HANDLER.post(() -> {
            try {
                if (!isPrivacyAgreed(context)) {
                    callback.onFailed();
                    return;
                }
                initIfNeeded(context);
                // The flag is read after the call rather than assuming success, so consent cleared
                // between the two checks still reports onFailed.
                if (initialized) {
                    callback.onReady();
                } else {
                    callback.onFailed();
                }
            } catch (Throwable t) {
                Log.w(TAG, "ensureReady failed", t);
                callback.onFailed();
            }
        });
    }

    public interface ReadyCallback {
        void onReady();

        void onFailed();
    }

    /**
     * 确保预初始化已完成（线程安全，仅执行一次）。
     */
    private static void ensurePreInit(Context context) {
        // Unlocked fast path; the second check under the lock stops two threads that both saw
        // false from pre-initializing twice.
        if (preInited) {
            return;
        }
        synchronized (UmAdSdkManager.class) {
            if (preInited) {
                return;
            }
            preInit(context);
        }
    }

    /**
     * 确保完整初始化已执行。
     */
    public static void ensureFullInit(Context context) {
        if (context == null) {
            return;
        }
        ensurePreInit(context);
        if (!isPrivacyAgreed(context)) {
            return;
        }
        initIfNeeded(context);
    }

    public static boolean isPrivacyAgreed(final Context context) {
        if (context == null) {
            return false;
        }
        SharedPreferences prefs = context.getApplicationContext()
                .getSharedPreferences("ad_prefs", Context.MODE_PRIVATE);
        // Defaults to false, so a fresh install or a missing key counts as not agreed.
        return prefs.getBoolean("privacy_agreed", false);
    }

    public static void setPrivacyAgreed(final Context context,
            final boolean agreed) {
        if (context == null) {
            return;
        }
        SharedPreferences prefs = context.getApplicationContext()
                .getSharedPreferences("ad_prefs", Context.MODE_PRIVATE);
        // apply writes to disk in the background but updates the in-memory preferences at once, so
        // a following isPrivacyAgreed in this process sees the new value.
        prefs.edit().putBoolean("privacy_agreed", agreed).apply();
    }

    /**
     * 进程退出前通知友盟 SDK；未初始化时无需通知。
     */
    public static void onKillProcess(final Context context) {
        if (context == null || !initialized) {
            return;
        }
        UMUnionSdk.onKillProcess(context.getApplicationContext());
    }

    /**
     * 预初始化：不采集任何信息，可在用户同意隐私政策前调用。
     */
    public static void preInit(Context context) {
        // The flag is set only after the SDK call returns, so an exception leaves preInited false
        // and the next ensurePreInit tries again.
        UMUnionSdk.preInit(context.getApplicationContext(), UmAppAdConfig.APP_KEY, UmAppAdConfig.CHANNEL);
        preInited = true;
    }

}
