/*
 * Warms up one shared Flutter engine under a fixed cache key, so MainActivity can attach to it
 * instead of creating its own. All work, including the callback, runs on the main thread through a
 * static handler. A failure leaves the cache unchanged, so a later call tries again.
 */
package cn.dorlavex.app;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.Nullable;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.embedding.engine.dart.DartExecutor;

/**
 * Flutter 引擎预热:
 * 1) 检查 FlutterEngineCache 是否已有引擎:已有则直接回调
 * 2) 创建 FlutterEngine 并执行 Dart 入口（main()）
 * 3) 放入 FlutterEngineCache，供 MainActivity 复用
 */
public final class FlutterEngineWarmup {

    private static final String TAG = "FlutterEngineWarmup";
    /**
     * MainActivity looks up this same key in getCachedEngineId; changing it here alone makes the
     * activity start without the warmed engine.
     */
    public static final String ENGINE_ID = "dorlavex_main_engine";

    /** 始终从主线程post，保证 FlutterEngine 在主线程创建。*/
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface Callback {
        void onReady();
        void onFailed();
    }

    private FlutterEngineWarmup() {}

    public static void warmup(Context context, @Nullable Callback callback) {
        // The post defers the work even when called on the main thread, so the callback never
        // fires inside warmup itself; one thread also keeps two warmups from both passing the
        // cache check.
        mainHandler.post(() -> {
            FlutterEngineCache cache = FlutterEngineCache.getInstance();
            if (cache.contains(ENGINE_ID)) {
                Log.d(TAG, "引擎已缓存, 跳过预热");
                notifyReady(callback);
                return;
            }
            try {
                Context appContext = context.getApplicationContext();
                // 1) 创建引擎
                FlutterEngine engine = new FlutterEngine(appContext);
                // 2) 执行 Dart 入口（main()）
                DartExecutor executor = engine.getDartExecutor();
                executor.executeDartEntrypoint(DartExecutor.DartEntrypoint.createDefault());
                // 3) 缓存
                cache.put(ENGINE_ID, engine);
                Log.d(TAG, "Flutter 引擎预热完成");
                notifyReady(callback);
            } catch (Exception e) {
                Log.w(TAG, "Flutter 引擎预热失败", e);
                notifyFailed(callback);
            }
        });
    }

    /**
     * A null callback means nobody waits for the result.
     */
    private static void notifyReady(@Nullable Callback callback) {
        if (callback != null) callback.onReady();
    }

    private static void notifyFailed(@Nullable Callback callback) {
        if (callback != null) callback.onFailed();
    }
}
