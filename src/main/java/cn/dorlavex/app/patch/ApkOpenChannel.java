/*
 * Answers the Dart method 'open' on a named MethodChannel by launching the system package
 * installer for an APK at a local path. register binds the handler to the engine's messenger and
 * the given Activity. The handler validates the argument and calls openApk, and the boolean that
 * openApk returns goes back to Dart. If the app may not yet install packages, openApk sends the
 * user to the system permission screen and reports false, so Dart has to call 'open' again once
 * permission is granted.
 */
package cn.dorlavex.app.patch;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import androidx.core.content.FileProvider;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.File;

/**
 * 通过 MethodChannel 打开已下载的 APK（触发系统安装界面）。
 *
 * 说明：
 * - Android 8.0+（API 26）安装外部来源 APK 需要“安装未知应用”权限
 * - 使用 FileProvider 获取 content:// URI
 */
public final class ApkOpenChannel {
    private static final String TAG = "ApkOpenChannel";
    private static final String CHANNEL_NAME = "cn.dorlavex.app/apk_open";

    /** 发起 MANAGE_UNKNOWN_APP_SOURCES（安装未知应用权限）请求时使用的 requestCode */
    public static final int INSTALL_REQ_CODE = 45561;

    private ApkOpenChannel() {
    }

    public static void register(FlutterEngine flutterEngine, Activity activity) {
        MethodChannel channel =
                new MethodChannel(
                        flutterEngine.getDartExecutor().getBinaryMessenger(),
                        CHANNEL_NAME);
        channel.setMethodCallHandler(
                (MethodCall call, MethodChannel.Result result) -> {
                    if (!"open".equals(call.method)) {
                        result.notImplemented();
                        return;
                    }
                    // An absent or empty localPath fails with 'invalid-args' before any file is
                    // touched.
                    String localPath = call.argument("localPath");
                    if (localPath == null || localPath.isEmpty()) {
                        result.error("invalid-args", "localPath 不能为空", null);
                        return;
                    }
                    try {
                        boolean opened = openApk(activity, localPath);
                        // false means the file was missing or the permission screen was shown
                        // instead of the installer.
                        result.success(opened);
                    } catch (ActivityNotFoundException e) {
                        Log.e(TAG, "open: ActivityNotFoundException", e);
                        result.error("activity-not-found", e.getMessage(), null);
                    }
                });
    }

    private static boolean openApk(Activity activity, String localPath) {
        File apkFile = new File(localPath);
        if (!apkFile.exists()) {
            Log.e(TAG, "APK 不存在: " + localPath);
            return false;
        }

        // Android 8.0+ 需要安装未知应用权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Without the grant, this package's unknown-sources settings screen is opened with
            // INSTALL_REQ_CODE, and no install is attempted on this call.
            if (!activity.getPackageManager().canRequestPackageInstalls()) {
                Uri packageUri = Uri.parse("package:" + activity.getPackageName());
                Intent settingsIntent = new Intent(
                        Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageUri);
                activity.startActivityForResult(settingsIntent, INSTALL_REQ_CODE);
                return false;
            }
        }

        // 使用 FileProvider 获取 content:// URI
        String authority = activity.getPackageName() + ".apkinstall.provider";
        Uri contentUri = FileProvider.getUriForFile(activity, authority, apkFile);

        Intent installIntent = new Intent(Intent.ACTION_VIEW);
        installIntent.setDataAndType(contentUri, "application/vnd.android.package-archive");
        installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The read grant lets the installer open the content URI, which it could not otherwise
        // access.
        installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(installIntent);
        return true;
    }
}
