/*
 * Gates the Pangle ad SDK behind a privacy consent flag stored in shared preferences, then
 * initializes the SDK once and starts it on demand. Callers go through ensureReady, which checks
 * consent and runs initIfNeeded. It then reports readiness at once, joins a start already in
 * progress, or calls TTAdSdk.start itself. Three volatile flags, changed under the class lock,
 * track init, an in-flight start and a finished start, and revokePrivacyConsent clears all of
 * them. Readiness is confirmed by polling TTAdSdk.isSdkReady on the main thread for a bounded time
 * before onReady or onFailed fires.
 */
package com.selrevan.sdk.config;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTCustomController;
import com.bytedance.sdk.openadsdk.mediation.init.MediationPrivacyConfig;

/**
 * Pangle 初始化：完成 SDK 初始化后应再调用 {@link #ensureReady} 才请求广告。
 */
public final class CsjAdSdkManager {

    private static final String TAG = "CsjAdSdkManager";
    /**
     * Main-thread handler that waitForReady uses to schedule its retries.
     */
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    /**
     * True once TTAdSdk.init has run; only revokePrivacyConsent sets it back to false.
     */
    private static volatile boolean initialized;
    /**
     * True from the claim before TTAdSdk.start until success, failure or a polling timeout, so
     * concurrent ensureReady calls poll instead of starting again.
     */
    private static volatile boolean starting;
    /**
     * True after start succeeded or the SDK was seen ready while polling.
     */
    private static volatile boolean started;

    private CsjAdSdkManager() {
    }

    /**
     * 初始化 SDK，仅在用户已同意隐私政策时生效。
     */
    public static void init(Context context) {
        initIfNeeded(context);
    }

    /** SDK 是否已完成 {@link TTAdSdk#init} */
    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * Synchronized and idempotent: it does nothing once initialized or while consent is missing,
     * so it can be called freely before ensureReady.
     */
    public static synchronized void initIfNeeded(Context context) {
        if (initialized || !isPrivacyAgreed(context)) {
            return;
        }
        TTAdConfig config = new TTAdConfig.Builder()
                .appId(CsjAppAdConfig.APP_ID)
                .appName("漫星海")
                .useMediation(true)
                .debug(false)
                .supportMultiProcess(false)
                .customController(buildCustomController())
                .build();
        // Uses the application context rather than the given one, so an Activity passed in is not
        // handed to the SDK.
        TTAdSdk.init(context.getApplicationContext(), config);
        // Set only after init returns, so if init throws the flag stays false and a later call
        // tries again.
        initialized = true;
    }

    /** 是否已同意隐私政策。 */
    public static boolean isPrivacyAgreed(Context context) {
        // Defaults to false when the key was never written, so a fresh install counts as not
        // agreed.
        return context.getSharedPreferences("ad_prefs", Context.MODE_PRIVATE)
                .getBoolean("privacy_agreed", false);
    }

    /** 记录用户隐私同意状态。 */
    public static void setPrivacyAgreed(Context context, boolean agreed) {
        // apply writes to disk asynchronously, but reads in this process see the new value right
        // away.
        context.getSharedPreferences("ad_prefs", Context.MODE_PRIVATE)
                .edit()
                .putBoolean("privacy_agreed", agreed)
                .apply();
    }

    /** 撤回广告 SDK 授权后，清理原生侧已初始化状态。 */
    public static synchronized void revokePrivacyConsent(Context context) {
        setPrivacyAgreed(context, false);
        // Clearing the flags makes the next initIfNeeded call TTAdSdk.init again once consent is
        // given.
        initialized = false;
        starting = false;
        started = false;
    }

    /**
     * 启动 {@link TTAdSdk}，就绪后回调 onReady，未同意隐私政策、启动失败或等待超时则回调 onFailed。
     */
    public static void ensureReady(Context context, ReadyCallback callback) {
        if (!isPrivacyAgreed(context)) {
            Log.e(TAG, "用户未同意隐私政策,无法初始化穿山甲 sdk");
            callback.onFailed();
            return;
        }
        initIfNeeded(context);
        synchronized (CsjAdSdkManager.class) {
            // Both must hold: if started is set but the SDK reports not ready and no start is in
            // flight, a new start follows.
            if (started && TTAdSdk.isSdkReady()) {
                Log.i(TAG, "穿山甲 sdk 已初始化完成");
                callback.onReady();
                return;
            }
            if (starting) {
                Log.i(TAG, "穿山甲 sdk 正在初始化中");
                // Joins the start already in flight by polling; this runs while the class lock is
                // held, so an already-ready SDK calls onReady inside the lock.
                waitForReady(callback, 0);
                return;
            }
            // Claimed under the lock so that only one caller reaches TTAdSdk.start; the start
            // itself runs outside the lock.
            starting = true;
        }
        TTAdSdk.start(new TTAdSdk.Callback() {
            @Override
            public void success() {
                Log.i(TAG, "穿山甲 sdk 初始化成功");
                synchronized (CsjAdSdkManager.class) {
                    started = true;
                    starting = false;
                }
                // Readiness is still confirmed through isSdkReady polling rather than assumed from
                // this callback.
                waitForReady(callback, 0);
            }

            @Override
            public void fail(int code, String msg) {
                Log.e(TAG, "穿山甲 sdk 初始化失败: " + code + ", " + msg + ",请检查穿山甲 sdk 是否配置正确");
                synchronized (CsjAdSdkManager.class) {
                    started = false;
                    starting = false;
                }
                callback.onFailed();
            }
        });
    }

    /**
     * Checks isSdkReady now and, if it is not ready, reschedules itself every 120 ms. Attempts 0
     * through 20 give 21 checks over about 2.4 s (20 × 120 ms) before onFailed. A timeout clears
     * starting but leaves started unchanged.
     */
    private static void waitForReady(ReadyCallback callback, int attempt) {
        if (TTAdSdk.isSdkReady()) {
            synchronized (CsjAdSdkManager.class) {
                started = true;
                starting = false;
            }
            callback.onReady();
            return;
        }
        if (attempt >= 20) {
            synchronized (CsjAdSdkManager.class) {
                starting = false;
            }
            callback.onFailed();
            return;
        }
        MAIN_HANDLER.postDelayed(() -> waitForReady(callback, attempt + 1), 120L);
    }

    /**
     * Answers true to every device-data permission query, and for mediation neither limits
     * personalized ads nor disables programmatic recommendation.
     */
    private static TTCustomController buildCustomController() {
        return new TTCustomController() {
            @Override
            public boolean isCanUsePhoneState() {
                return true;
            }

            @Override
            public boolean isCanUseWifiState() {
                return true;
            }

            @Override
            public boolean isCanUseWriteExternal() {
                return true;
            }

            @Override
            public boolean isCanUseAndroidId() {
                return true;
            }

            @Override
            public boolean isCanUseLocation() {
                return true;
            }

            @Override
            public MediationPrivacyConfig getMediationPrivacyConfig() {
                return new MediationPrivacyConfig() {
                    @Override
                    public boolean isLimitPersonalAds() {
                        return false;
                    }

                    @Override
                    public boolean isProgrammaticRecommend() {
                        return true;
                    }
                };
            }
        };
    }

    /**
     * Each ensureReady call fires at most one of these methods. The call may arrive on the
     * caller's thread, on the start callback's thread or on the main thread.
     */
    public interface ReadyCallback {
        void onReady();

        void onFailed();
    }
}
