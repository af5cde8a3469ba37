/*
 * Gates setup of the Baidu ad SDK on a consent flag stored in SharedPreferences. preInit or
 * ensurePreInit build one BDAdConfig per process. initIfNeeded, once consent is stored, moves to
 * the main thread, where postInitIfNeeded calls preInit if it has not run yet and then init, both
 * at most once. The SDK's success callback sets initialized, and ensureReady polls that flag on
 * the main handler. Processes whose name is neither the package nor "package:"-prefixed are marked
 * skipped and never build the config. revokePrivacyConsent clears consent and the init flags so
 * that a later agreement runs preInit and init again.
 */
package com.quatatix.sdk.config;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.WebView;

import cn.dorlavex.app.R;

import com.baidu.mobads.sdk.api.AdSettings;
import com.baidu.mobads.sdk.api.BDAdConfig;
import com.baidu.mobads.sdk.api.BDDialogParams;
import com.baidu.mobads.sdk.api.MobadsPermissionSettings;

/**
 * 百度网盟 SDK 统一初始化入口。
 *
 * <p>{@code BDAdConfig.init()} 仅在用户已同意隐私后调用 {@code initIfNeeded} 时执行。
 */
public final class BaiduAdSdkManager {
    private static final String TAG = "BaiduAdSdkManager";

    private BaiduAdSdkManager() {}

    /**
     * Only delegates to initIfNeeded, so without stored consent it only builds the config and may
     * call preInit.
     */
    public static void init(Context context) {
        initIfNeeded(context);
    }

    public static boolean isInitialized() {
        // A skipped process reports true so that callers do not wait for an SDK that is never set
        // up in it.
        return skippedInThisProcess || initialized;
    }


    private static final String PREF_NAME = "ad_prefs";
    /**
     * Stored as a boolean in the private ad_prefs file; a missing key reads as false.
     */
    private static final String PREF_PRIVACY_AGREED = "privacy_agreed";

    /** 读取隐私协议同意状态。 */
    public static boolean isPrivacyAgreed(Context context) {
        if (context == null) {
            return false;
        }
        Context app = context.getApplicationContext();
        SharedPreferences prefs = app.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return prefs.getBoolean(PREF_PRIVACY_AGREED, false);
    }

    public static void setPrivacyAgreed(Context context, boolean agreed) {
        if (context == null) {
            return;
        }
        Context app = context.getApplicationContext();
        SharedPreferences prefs = app.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // apply() writes to disk asynchronously, but the in-memory value changes at once, so an
        // initIfNeeded call right after this already sees the new consent.
        prefs.edit().putBoolean(PREF_PRIVACY_AGREED, agreed).apply();
    }

    /** 百度 SDK 初始化就绪回调 */
    public interface ReadyCallback {
        /**
         * ensureReady calls both methods from the main handler, never on the caller's stack.
         */
        void onReady();
        void onFailed();
    }


    /** 主线程 Handler，用于向主线程投递初始化任务 */
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    /** bdAdConfig 单例，只构建一次 */
    private static BDAdConfig bdAdConfig;

    /** preInit 流程是否已执行 */
    private static volatile boolean preInited = false;
    /**
     * Tracks whether bdAdConfig.preInit() was really called, unlike preInited, which also becomes
     * true when preInit is left for postInitIfNeeded or when the process is skipped.
     */
    private static volatile boolean preInitInvoked = false;

    /** init 是否已发起 */
    private static volatile boolean initPosted = false;

    /** init 是否已成功（ADSDK 初始化完成） */
    private static volatile boolean initialized = false;

    /** 当前进程是否跳过百度初始化（非本应用进程时跳过）。 */
    private static volatile boolean skippedInThisProcess = false;

    // ======================== preInit ========================

    /**
     * 预初始化百度 ADSDK：构建配置并调用一次 preInit。
     */
    public static void preInit(Context context) {
        if (context == null) {
            return;
        }
        Context appContext = context.getApplicationContext();
        // The platform accepts a WebView data directory suffix only before the process creates its
        // first WebView, so this runs before anything else.
        configureWebViewForMultiProcessIfNeeded(appContext);
        if (!shouldRunBaiduInThisProcess(appContext)) {
            skippedInThisProcess = true;
            preInited = true;
            return;
        }
        // Same monitor as the synchronized static methods, so building the config and calling
        // preInit cannot interleave with postInitIfNeeded.
        synchronized (BaiduAdSdkManager.class) {
            buildBdConfigIfNeeded(appContext);
            invokePreInitOnce();
        }
        // Unlike ensurePreInit, this calls preInit even when consent is already stored;
        // invokePreInitOnce keeps that to one call.
        preInited = true;
    }

    /**
     * 内部使用：确保百度 SDK 已 preInit（幂等）。
     */
    private static synchronized void ensurePreInit(Context context) {
        // The first caller decides; later calls return at once even if consent has changed since.
        if (preInited) {
            return;
        }
        Context appContext = context.getApplicationContext();
        configureWebViewForMultiProcessIfNeeded(appContext);
        if (!shouldRunBaiduInThisProcess(appContext)) {
            skippedInThisProcess = true;
            preInited = true;
            return;
        }
        buildBdConfigIfNeeded(appContext);
        // With consent stored, preInit is deferred to postInitIfNeeded, which runs it on the main
        // thread just before init.
        if (!isPrivacyAgreed(context)) {
            // 未同意隐私时在此调用 preInit；已同意时由 postInitIfNeeded 在 init 前调用
            invokePreInitOnce();
        }
        preInited = true;
    }

    // ======================== init ========================

    /**
     * 用户已同意隐私时，在主线程发起 bdAdConfig.init()。
     */
    public static void initIfNeeded(Context context) {
        if (context == null) {
            return;
        }
        // Runs on the caller's thread under the class lock; only init itself is moved to the main
        // thread.
        ensurePreInit(context);
        if (!isPrivacyAgreed(context)) {
            // 未同意隐私：不调用 init
            return;
        }
        final Context appContext = context.getApplicationContext();
        Runnable task = () -> postInitIfNeeded(appContext);
        // On the main thread the task runs synchronously, so init may already have been called
        // when this method returns.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            MAIN_HANDLER.post(task);
        }
    }

    /**
     * 等同于 {@link #initIfNeeded}；若需等待初始化完成可使用 ensureReady。
     */
    public static void ensureFullInit(Context context) {
        initIfNeeded(context);
    }

    /**
     * 确保百度 ADSDK 已完成 init()，完成后回调；在主线程执行。
     * 未同意隐私或初始化超时则回调 onFailed。
     */
    public static void ensureReady(Context context, ReadyCallback callback) {
        // With a null context or callback it returns without calling either callback method.
        if (context == null || callback == null) {
            return;
        }
        // The whole check is posted even when called from the main thread, so the callback always
        // arrives on a later loop turn.
        MAIN_HANDLER.post(() -> {
            try {
                ensurePreInit(context);
                if (!isPrivacyAgreed(context)) {
                    callback.onFailed();
                    return;
                }
                // Checked again because ensurePreInit returns early once preInited is set and does
                // not report the skip.
                if (!shouldRunBaiduInThisProcess(context.getApplicationContext())) {
                    // 当前进程不运行百度，直接返回 Ready，避免上层一直等待。
                    callback.onReady();
                    return;
                }
                if (initialized) {
                    callback.onReady();
                    return;
                }
                // If init was already posted this is a no-op, and only the polling below waits for
                // the SDK.
                postInitIfNeeded(context.getApplicationContext());
                waitForInitialized(callback, 0);
            } catch (Throwable ignored) {
                Log.w(TAG, "ensureReady failed", ignored);
                callback.onFailed();
            }
        });
    }

    /** 最多轮询约 80 次，每次 120ms，约 9.6 秒 */
    private static void waitForInitialized(ReadyCallback callback, int attempt) {
        if (initialized) {
            callback.onReady();
            return;
        }
        // Attempts 0 to 79 each schedule the next check 120 ms later, and attempt 80 fails, so the
        // wait is 80 × 120 = 9600 ms. An SDK fail() sets nothing, so it shows up here only as this
        // timeout.
        if (attempt >= 80) {
            callback.onFailed();
            return;
        }
        MAIN_HANDLER.postDelayed(() -> waitForInitialized(callback, attempt + 1), 120);
    }

    private static void configureWebViewForMultiProcessIfNeeded(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return;
        }
        // Application.getProcessName exists only from API 28, which the check above guarantees.
        String processName = Application.getProcessName();
        String packageName = context.getPackageName();
        if (!packageName.equals(processName)) {
            // 多进程下为不同进程设置 WebView 数据目录后缀，避免冲突。
            WebView.setDataDirectorySuffix(processName);
        }
    }

    private static boolean shouldRunBaiduInThisProcess(Context context) {
        String processName = resolveProcessName(context);
        String packageName = context.getPackageName();
        // A null name counts as this app's process. For package "com.x", "com.x:push" runs the SDK
        // but "com.xy" does not.
        if (processName == null) {
            return true;
        }
        // 仅在本应用的进程（主进程或 "包名:" 开头的子进程）中运行百度。
        return processName.equals(packageName) || processName.startsWith(packageName + ":");
    }

    private static String resolveProcessName(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Application.getProcessName();
        }
        // Below API 28 the name falls back to the package name, so every process counts as the
        // main one and runs the SDK.
        return context.getPackageName();
    }

    private static synchronized void invokePreInitOnce() {
        // Does nothing until the config is built; the flag makes repeated calls harmless.
        if (bdAdConfig == null || preInitInvoked) {
            return;
        }
        bdAdConfig.preInit();
        preInitInvoked = true;
    }

    private static synchronized void buildBdConfigIfNeeded(Context context) {
        // Built once per process; the double call from postInitIfNeeded and its task returns here
        // the second time.
        if (bdAdConfig != null) {
            return;
        }
        Log.d(TAG, "百度网盟 SDK 初始化开始");
        BDAdConfig.BDAdInitListener initListener = new BDAdConfig.BDAdInitListener() {
            @Override
            public void success() {
                synchronized (BaiduAdSdkManager.class) {
                    // Set under the class lock; the field is volatile, so the main-thread polling
                    // in waitForInitialized sees it.
                    initialized = true;
                }
                Log.d(TAG, "百度网盟 SDK 初始化成功");
            }

            @Override
            public void fail() {
                // Leaves initialized false and initPosted true, so init is not posted again in
                // this process until revokePrivacyConsent resets it.
                Log.w(TAG, "百度网盟 SDK 初始化失败");
            }
        };
        bdAdConfig = new BDAdConfig.Builder()
                .setAppName("漫星海")
                .setAppsid(BaiduAppAdConfig.APP_ID)
                .setBDAdInitListener(initListener)
                .setDialogParams(new BDDialogParams.Builder()
                        .setDlDialogType(0)
                        .setDlDialogAnimStyle(0)
                        .build())
                .setWXAppid("")
                .setDebug(false)
                .build(context);
        try {
            // Any Throwable from setting the icon is swallowed, so the permission settings below
            // are still applied.
            AdSettings.setNotificationIcon(R.mipmap.ic_launcher);
        } catch (Throwable ignored) {
        }
        // 仅允许读取设备ID，关闭读取 APP 列表、位置和存储权限
        MobadsPermissionSettings.setPermissionReadDeviceID(true);
        MobadsPermissionSettings.setPermissionAppList(false);
        MobadsPermissionSettings.setPermissionLocation(false);
        MobadsPermissionSettings.setPermissionStorage(false);
    }

    private static synchronized void postInitIfNeeded(Context context) {
        if (!shouldRunBaiduInThisProcess(context)) {
            return;
        }
        // 确保 bdAdConfig 已构建。
        buildBdConfigIfNeeded(context);
        // initPosted is checked and set under the class lock, so only the first caller posts init.
        if (initPosted) {
            return;
        }
        initPosted = true;
        // Re-reads bdAdConfig under the lock and calls preInit if ensurePreInit deferred it; init
        // runs outside the lock so the class monitor is not held while the SDK initialises.
        Runnable task = () -> {
            try {
                BDAdConfig config;
                synchronized (BaiduAdSdkManager.class) {
                    buildBdConfigIfNeeded(context);
                    config = bdAdConfig;
                    if (config == null) {
                        return;
                    }
                    if (!preInitInvoked) {
                        config.preInit();
                        preInitInvoked = true;
                    }
                }
                config.init();
            } catch (Throwable ignored) {
                // Errors are only logged and initPosted stays true, so no later call retries init.
                Log.w(TAG, "bdAdConfig.init failed", ignored);
            }
        };
        // On the main thread this runs while postInitIfNeeded still holds the class lock; Java
        // monitors are reentrant, so the task's own synchronized block does not deadlock.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            MAIN_HANDLER.post(task);
        }
    }

    // ======================== 隐私撤销 ========================

    /** 撤销隐私同意并重置百度相关状态。之后需用户再次同意隐私，{@link #initIfNeeded} 才会执行 bdAdConfig.init()。 */
    public static synchronized void revokePrivacyConsent(Context context) {
        setPrivacyAgreed(context, false);
        // Resetting initPosted and preInitInvoked lets the next initIfNeeded, after new consent,
        // call preInit and init again on the existing bdAdConfig, which is not rebuilt. preInited
        // stays true, so postInitIfNeeded makes that preInit call.
        initPosted = false;
        initialized = false;
        // Whether this process skips Baidu does not change, and ensurePreInit, which has run, would
        // not set the flag again.
        skippedInThisProcess = !shouldRunBaiduInThisProcess(context.getApplicationContext());
        preInitInvoked = false;
    }
}
