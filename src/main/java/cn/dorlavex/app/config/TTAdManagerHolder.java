/*
 * Process-wide singleton that starts the mediation ad SDK and defers ad work until the start
 * succeeds. runAfterInit posts a task at once when the SDK is initialized; otherwise it queues the
 * task and triggers init. The start callback's success marks the holder initialized and posts
 * every queued task to the main looper. A failure resets both flags but keeps the queue, so a
 * later runAfterInit retries init and those tasks still run. The SDK config's custom controller
 * ties the Wi-Fi state, Android ID and programmatic-recommendation permissions to stored consent,
 * and refuses location, external writes and phone state.
 */
package cn.dorlavex.app.config;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTCustomController;
import com.bytedance.sdk.openadsdk.mediation.init.MediationPrivacyConfig;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TTAdManagerHolder {

    /**
     * volatile so that double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile TTAdManagerHolder sInstance;

    // 单例
    private TTAdManagerHolder() {}

    public static TTAdManagerHolder getInstance() {
        // The unlocked check skips locking once the instance exists; the check inside the lock
        // stops two racing threads from both constructing one.
        if (sInstance == null) {
            synchronized (TTAdManagerHolder.class) {
                if (sInstance == null) {
                    sInstance = new TTAdManagerHolder();
                }
            }
        }
        return sInstance;
    }

    /**
     * Written from the SDK start callback and read by callers on other threads, so volatile makes
     * the change visible to them.
     */
    private volatile boolean initialized = false;

    private volatile boolean initializing = false;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    // 待执行的广告任务
    private final List<Runnable> pendingTasks = new CopyOnWriteArrayList<>();


    public void initMediationAdSdk(Context context) {
        // A call made while a start is pending returns here; its queued task is flushed by that
        // pending start's success.
        if (initialized || initializing) {
            return;
        }

        initializing = true;
        Context appContext = context.getApplicationContext();

        TTAdSdk.init(appContext, buildConfig(appContext));

        TTAdSdk.start(new TTAdSdk.Callback() {
            @Override
            public void success() {
                initialized = true;
                initializing = false;

                flushPendingTasks();
            }

            @Override
            public void fail(int code, String msg) {
                // The queue is left intact, and with both flags false the next runAfterInit call
                // starts init again.
                initialized = false;
                initializing = false;
            }
        });
    }


    /**
     * 保证 SDK 初始化完成后再执行广告逻辑
     */
    public void runAfterInit(Context context, Runnable runnable) {
        if (initialized) {
            // The task is posted rather than run inline, so it runs on the main looper after the
            // caller returns.
            mainHandler.post(runnable);
            return;
        }
        // The task is queued before init starts, so a success reported right away still finds it
        // to flush.
        pendingTasks.add(runnable);
        initMediationAdSdk(context);
    }

    public boolean isInitialized() {
        return initialized;
    }

    private void flushPendingTasks() {
        // Each task leaves the list as it is posted, so one queued while the list is flushed is
        // posted too rather than cleared.
        while (!pendingTasks.isEmpty()) {
            mainHandler.post(pendingTasks.remove(0));
        }
    }

    /**
     * The customController hands the SDK the consent-aware permission answers built below.
     */
    private TTAdConfig buildConfig(Context context) {
        return new TTAdConfig.Builder()
                .appId("YOUR_APP_ID")
                .appName("漫星海")
                .useMediation(true)
                .debug(false)
                .themeStatus(0)
                .supportMultiProcess(false)
                .customController(getTTCustomController(context))
                .build();
    }

    /**
     * 自定义合规信息
     */
    private TTCustomController getTTCustomController(Context context) {
        // The consent-dependent answers read preferences each time the SDK asks, rather than being
        // fixed when the config is built.
        return new TTCustomController() {
            @Override
            public boolean isCanUseLocation() {
                // Location, external writes and phone state are refused whether or not the user
                // consented.
                return false;
            }

            @Override
            public boolean isCanUseWifiState() {
                return PrivacyConsentManager.hasUserAgreed(context);
            }

            @Override
            public boolean isCanUseWriteExternal() {
                return false;
            }

            @Override
            public boolean isCanUseAndroidId() {
                return PrivacyConsentManager.hasUserAgreed(context);
            }

            @Override
            public boolean isCanUsePhoneState() {
                return false;
            }


                // Programmatic recommendation follows stored consent, while personal ads are never
                // limited.
                @Override
                public MediationPrivacyConfig getMediationPrivacyConfig() {
                    return new MediationPrivacyConfig() {
                        @Override
                        public boolean isProgrammaticRecommend() {
                            return PrivacyConsentManager.hasUserAgreed(context);
                        }

                        @Override
                        public boolean isLimitPersonalAds() {
                            return false;
                        }
                    };
                }

        };
    }
}
