/*
 * Gates the GDT ad SDK behind a stored privacy consent flag and brings it up in two steps. A
 * pre-init sets a per-process WebView data directory suffix, and once consent is stored a full
 * init runs initWithoutStart once, then start, on the main thread. Every public entry point runs
 * the pre-init first, checks consent, and funnels into ensureFullInitOnMainThread, which is
 * synchronized on the class and guarded by the shared volatile flags starting and started.
 * ensureReady lets callers wait: it posts to the main handler and, while start is pending, polls
 * started until success, failure or timeout before calling onReady or onFailed.
 */
package com.velvolor.sdk.config;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.WebView;

import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.managers.setting.GlobalSetting;

/**
 * 优量汇 SDK 初始化管理类
 *
 * <p>核心策略：</p>
 * <ul>
 *   <li>{@link #preInit(Context)} — 最小化初始化，仅配置 WebView 数据目录后缀（支持多进程）。</li>
 *   <li>{@link #initIfNeeded(Context)} — 完整 SDK 初始化（隐私同意后才执行）。</li>
 * </ul>
 */
public final class GdtAdSdkManager {

    private static final String TAG = "GdtAdSdkManager";

    /**
     * Set once preInit has run; it is read without the lock as the fast path of ensurePreInit's
     * double-checked locking, hence volatile.
     */
    private static volatile boolean preInited = false;
    /**
     * Keeps initWithoutStart to a single call even when start fails and a later call retries the
     * full init.
     */
    private static volatile boolean initWithoutStartDone = false;
    /**
     * started becomes true only in the start success callback; starting is true from just before
     * GDTAdSdk.start until either start callback, so a failed start clears both and allows another
     * attempt.
     */
    private static volatile boolean started = false;
    private static volatile boolean starting = false;

    /**
     * Result of ensureReady; both methods run on the main thread, because ensureReady and
     * waitForStarted call them only from MAIN_HANDLER tasks.
     */
    public interface ReadyCallback {
        void onReady();
        void onFailed();
    }

    /**
     * Bound to the main looper, so work posted from any thread runs there; SDK init, the readiness
     * checks and the polling all go through it.
     */
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    private GdtAdSdkManager() {
    }

    /**
     * 等同于 {@link #initIfNeeded(Context)}。
     */
    public static void init(Context context) {
        initIfNeeded(context);
    }

    /**
     * Reports only a successful start; it stays false while start is pending or after it failed.
     */
    public static boolean isInitialized() {
        return started;
    }

    /**
     * Consent lives in the app-private ad_prefs file under privacy_agreed and defaults to false,
     * so a fresh install or a null context counts as not agreed.
     */
    public static boolean isPrivacyAgreed(Context context) {
        if (context == null) {
            return false;
        }
        SharedPreferences prefs = context.getApplicationContext()
                .getSharedPreferences("ad_prefs", Context.MODE_PRIVATE);
        return prefs.getBoolean("privacy_agreed", false);
    }

    public static void setPrivacyAgreed(Context context, boolean agreed) {
        if (context == null) {
            return;
        }
        SharedPreferences prefs = context.getApplicationContext()
                .getSharedPreferences("ad_prefs", Context.MODE_PRIVATE);
        // Clearing consent does not undo an init or start already done; it only blocks later init
        // attempts.
        prefs.edit().putBoolean("privacy_agreed", agreed).apply();
    }

    /**
     * 预初始化：仅配置 WebView 数据目录后缀。
     */
    public static void preInit(Context context) {
        // Expects a non-null context; the callers inside this class check for null first.
        Context appContext = context.getApplicationContext();
        configureWebViewForMultiProcessIfNeeded(appContext);
        preInited = true;
    }

    /**
     * 确保预初始化已完成（线程安全，仅执行一次）。
     */
    private static void ensurePreInit(Context context) {
        if (preInited) {
            return;
        }
        // Locks the class object, the same monitor used by the synchronized
        // ensureFullInitOnMainThread and the start callbacks, so pre-init never overlaps full
        // init.
        synchronized (GdtAdSdkManager.class) {
            if (preInited) {
                return;
            }
            preInit(context);
        }
    }

    /**
     * 完整 SDK 初始化入口。
     * <p>隐私未同意时调用无副作用，不会触发 SDK 初始化。</p>
     */
    public static void initIfNeeded(Context context) {
        if (context == null) {
            return;
        }
        // The WebView suffix has to be set before the process first uses a WebView, so pre-init
        // runs even when consent is missing and full init is skipped.
        ensurePreInit(context);

        if (!isPrivacyAgreed(context)) {
            return;
        }

        final Context appContext = context.getApplicationContext();

        // SDK init and start run only on the main thread: called there, they run synchronously;
        // from another thread they are posted and this method returns before init happens.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            ensureFullInitOnMainThread(appContext);
            return;
        }

        MAIN_HANDLER.post(() -> ensureFullInitOnMainThread(appContext));
    }

    /**
     * 确保完整初始化已提交。
     */
    public static void ensureFullInit(Context context) {
        if (context == null) {
            return;
        }
        ensurePreInit(context);
        if (!isPrivacyAgreed(context)) {
            return;
        }
        // Delegates to initIfNeeded, which repeats the same pre-init and consent checks, so both
        // entry points behave the same.
        initIfNeeded(context);
    }

    /**
     * 确保 SDK 已完成“初始化 + 启动”，再回调 onReady；否则回调 onFailed。
     */
    public static void ensureReady(Context context, ReadyCallback callback) {
        if (context == null || callback == null) {
            return;
        }
        // The whole check runs as a posted main-thread task, so the callback is never invoked from
        // within this call, even when the SDK is already started.
        MAIN_HANDLER.post(() -> {
            try {
                ensurePreInit(context);
                if (!isPrivacyAgreed(context)) {
                    callback.onFailed();
                    return;
                }
                if (started) {
                    callback.onReady();
                    return;
                }
                // Start reports through a listener, so started is usually still false right after
                // this call; if start was submitted, starting is now true and the wait path
                // follows.
                ensureFullInitOnMainThread(context.getApplicationContext());
                if (started) {
                    callback.onReady();
                    return;
                }
                // Neither flag set means no start is in flight, such as when its failure callback
                // already ran; waiting could then never succeed.
                if (!starting) {
                    callback.onFailed();
                    return;
                }
                waitForStarted(callback, 0);
            } catch (Throwable t) {
                Log.w(TAG, "ensureReady failed", t);
                callback.onFailed();
            }
        });
    }

    /**
     * Polls every 120 ms on the main thread: attempt 0 checks at once and attempt 50 gives up, so
     * the wait ends after about 50 × 120 = 6000 ms. It also ends early with onFailed as soon as
     * starting clears without started, which is how a failed start is seen.
     */
    private static void waitForStarted(ReadyCallback callback, int attempt) {
        if (started) {
            callback.onReady();
            return;
        }
        if (!starting || attempt >= 50) {
            callback.onFailed();
            return;
        }
        MAIN_HANDLER.postDelayed(() -> waitForStarted(callback, attempt + 1), 120);
    }

    private static void configureWebViewForMultiProcessIfNeeded(Context context) {
        // Application.getProcessName and WebView.setDataDirectorySuffix exist from API 28 (P);
        // below that nothing is set.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return;
        }
        String packageName = context.getPackageName();
        String processName = Application.getProcessName();
        // Only secondary processes, whose name differs from the package name, get a suffix; for
        // example, process pkg:ad gets suffix pkg:ad, while the main process keeps the default
        // WebView directory.
        if (!packageName.equals(processName)) {
            WebView.setDataDirectorySuffix(processName);
        }
    }

    /**
     * 设置全局配置
     */
    private static void configureGlobalSettings() {
        // Applied before every init attempt, including retries after a failed start.
        GlobalSetting.setChannel(1);
        GlobalSetting.setEnableMediationTool(true);
        GlobalSetting.setEnableCollectAppInstallStatus(true);
    }

    /**
     * 确保主线程上的完整初始化逻辑执行：initWithoutStart（仅一次）后调用 start。
     */
    private static synchronized void ensureFullInitOnMainThread(Context appContext) {
        // Returns at once while start is pending or done, so calls from several entry points
        // submit start only once per attempt.
        if (started || starting) {
            return;
        }

        configureGlobalSettings();

        // initWithoutStart runs at most once per process; a retry after onStartFailed calls only
        // start again.
        if (!initWithoutStartDone) {
            Log.i(TAG, "优量汇 GDTAdSdk 开始 initWithoutStart");
            GDTAdSdk.initWithoutStart(appContext, GdtAppAdConfig.APP_ID);
            initWithoutStartDone = true;
        }

        // Set before start so that a listener reply, even one delivered synchronously inside
        // start, clears it afterwards instead of being overwritten.
        starting = true;
        GDTAdSdk.start(new GDTAdSdk.OnStartListener() {
            @Override
            public void onStartSuccess() {
                // The listener may run on another thread, so both flags change together under the
                // class lock that also guards ensureFullInitOnMainThread.
                synchronized (GdtAdSdkManager.class) {
                    started = true;
                    starting = false;
                }
                Log.d(TAG, "GDTAdSdk.start 成功");
            }

            @Override
            public void onStartFailed(Exception e) {
                synchronized (GdtAdSdkManager.class) {
                    started = false;
                    starting = false;
                }
                Log.w(TAG, "GDTAdSdk.start 失败", e);
            }
        });
    }
}
