/*
 * Loads two native libraries when the class initializes and exposes a native routine that builds a
 * new file from an old file and a patch file. patchFile treats return code 0 as success.
 */
package bralalio;

public class HPatch {
    static {
        try {
            System.loadLibrary("hpatchz");
        } catch (UnsatisfiedLinkError e) {
            // 不抛出异常，继续加载 JNI 库
            System.err.println("警告: 无法加载 libhpatchz.so: " + e.getMessage());
        }
        
        try {
            System.loadLibrary("hpatchz-jni");
        } catch (UnsatisfiedLinkError e) {
            System.err.println("无法加载 libhpatchz-jni.so: " + e.getMessage());
            // Rethrowing makes class initialization fail, so any later use of HPatch raises an
            // error.
            throw e;
        }
    }

    // 应用差量补丁
    public static native int patch(String oldFilePath, String patchFilePath, String newFilePath);

    // 辅助方法：补丁成功时返回 true
    public static boolean patchFile(String oldFilePath, String patchFilePath, String newFilePath) {
        return patch(oldFilePath, patchFilePath, newFilePath) == 0;
    }
}
