/*
 * Exposes 'applyPatch' on a MethodChannel so Dart can rebuild an APK from the installed app's own
 * APK plus a downloaded patch file. The handler checks its arguments on the calling thread. It
 * then runs BralaLioHelper.applyPatch on a shared background thread and posts the boolean result
 * back to the main thread.
 */
package cn.dorlavex.app.patch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodChannel;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 通过 MethodChannel 暴露 BralaLio 差分合成能力给 Dart 层。
 *
 * Dart 侧调用示例：
 *   final ok = await MethodChannel('cn.dorlavex.app/apk_patch')
 *       .invokeMethod<bool>('applyPatch', {
 *         'patchPath': '/path/to/diff.patch',
 *         'outputPath': '/path/to/output.apk',
 *       });
 */
public final class ApkPatchChannel {
    private static final String CHANNEL_NAME = "cn.dorlavex.app/apk_patch";
    /**
     * One static worker thread serves every registration, so patch jobs run one at a time, in call
     * order.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
    /**
     * Replies are posted through this handler because Flutter expects MethodChannel results to be
     * delivered on the platform main thread.
     */
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    private ApkPatchChannel() {
    }

    public static void register(FlutterEngine flutterEngine, Context context) {
        MethodChannel channel = new MethodChannel(
                flutterEngine.getDartExecutor().getBinaryMessenger(),
                CHANNEL_NAME);
        channel.setMethodCallHandler((call, result) -> {
            if (!"applyPatch".equals(call.method)) {
                result.notImplemented();
                return;
            }
            String patchPath = call.argument("patchPath");
            String outputPath = call.argument("outputPath");
            // The old APK is always the currently installed package's code path; Dart cannot
            // choose it.
            String oldApkPath = context.getPackageCodePath();

            // Only null is rejected here; checking that the files exist is left to BralaLioHelper.
            if (patchPath == null || outputPath == null) {
                result.error("invalid-args", "patchPath/outputPath 不能为空", null);
                return;
            }

            EXECUTOR.execute(() -> {
                boolean ok = BralaLioHelper.applyPatch(oldApkPath, patchPath, outputPath);
                MAIN_HANDLER.post(() -> result.success(ok));
            });
        });
    }
}
