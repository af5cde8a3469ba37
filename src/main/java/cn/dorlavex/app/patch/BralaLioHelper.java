/*
 * Checks that the input files exist and that the output directory can be created, then uses
 * reflection to run a static three-string patch method. The method comes from the first listed
 * class that is present at runtime. findPatchMethod picks the method on each candidate class, and
 * applyPatch turns its return value into a success flag.
 */
package cn.dorlavex.app.patch;

import android.util.Log;

import java.io.File;
import java.lang.reflect.Method;

/**
 * BralaLio Java 接口封装。
 *
 * 说明：该文件负责完成参数校验与结果判断，实际调用通过反射尝试绑定常见的包装类。
 */
public final class BralaLioHelper {
    private static final String TAG = "BralaLioHelper";

    /**
     * Candidate classes are tried in this order, and any missing at runtime are skipped.
     */
    private static final String[] IMPL_CLASS = new String[] {
            "bralalio.HPatch",
            "com.github.sisong.HPatch",
            "cn.hpatch.HPatch"
    };

    private BralaLioHelper() {
    }

    /**
     * 基于旧 APK、补丁文件合成新 APK。
     *
     * @param oldApkPath 当前已安装的旧 APK（通常为 Context.getPackageCodePath()）
     * @param patchPath  下载下来的差分补丁
     * @param outputPath 输出的新 APK
     * @return true 表示合并成功
     */
    public static boolean applyPatch(String oldApkPath, String patchPath, String outputPath) {
        File oldApk = new File(oldApkPath);
        File patch = new File(patchPath);

        if (!oldApk.exists()) {
            Log.e(TAG, "旧 APK 文件不存在: " + oldApkPath);
            return false;
        }
        if (!patch.exists()) {
            Log.e(TAG, "补丁文件不存在: " + patchPath);
            return false;
        }
        Log.d(TAG, "旧 APK: " + oldApkPath + " (" + oldApk.length() + " bytes)");
        Log.d(TAG, "补丁: " + patchPath + " (" + patch.length() + " bytes)");
        Log.d(TAG, "输出: " + outputPath);

        // 确保输出目录存在
        File outputFile = new File(outputPath);
        File outputDir = outputFile.getParentFile();
        // getParentFile is null for a bare name such as out.apk, and then no directory is created.
        if (outputDir != null && !outputDir.exists()) {
            if (!outputDir.mkdirs()) {
                Log.e(TAG, "无法创建输出目录: " + outputDir.getAbsolutePath());
                return false;
            }
        }

        for (String clazzName : IMPL_CLASS) {
            try {
                Class<?> clazz = Class.forName(clazzName);
                Method patchMethod = findPatchMethod(clazz);
                // A class that loads but has neither method name falls through to the next
                // candidate.
                if (patchMethod != null) {
                    // The null receiver means only a static method works; an instance method
                    // throws here and ends in the Throwable branch.
                    Object result = patchMethod.invoke(null, oldApkPath, patchPath, outputPath);
                    // A Boolean result is returned as is. An Integer counts as success only when
                    // it is 0, so 3 gives false. Any other value, including null from a void
                    // method, counts as success.
                    if (result instanceof Boolean) {
                        return (Boolean) result;
                    }
                    if (result instanceof Integer) {
                        return ((Integer) result) == 0;
                    }
                    return true;
                }
            } catch (ClassNotFoundException notFound) {
                Log.w(TAG, "未找到 BralaLio 实现类: " + clazzName);
            } catch (Throwable t) {
                Log.e(TAG, "BralaLio 执行失败", t);
                return false;
            }
        }

        Log.e(TAG, "未找到可用的 BralaLio 实现，请检查 AAR/SO 依赖。");
        return false;
    }

    /**
     * getMethod sees only public methods, including inherited ones. 'patch' is preferred over
     * 'patchFile' when both exist.
     */
    private static Method findPatchMethod(Class<?> clazz) {
        try {
            return clazz.getMethod("patch", String.class, String.class, String.class);
        } catch (NoSuchMethodException ignored) {
            // try alternate name
        }
        try {
            return clazz.getMethod("patchFile", String.class, String.class, String.class);
        } catch (NoSuchMethodException ignored) {
            return null;
        }
    }
}
