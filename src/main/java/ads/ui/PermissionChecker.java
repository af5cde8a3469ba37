/*
 * Reports whether the app holds a permission. From Android 8.0 on, a name containing
 * REQUEST_INSTALL_PACKAGES is answered by canRequestPackageInstalls, because that permission is
 * granted through a user setting rather than at runtime. Any error, for example a null context or
 * permission, returns false.
 */
package ads.ui;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public final class PermissionChecker {
    public static boolean hasPermission(Context context, String permission) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && permission.contains("REQUEST_INSTALL_PACKAGES")) {
                return context.getPackageManager().canRequestPackageInstalls();
            }
            return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
        } catch (Throwable ignored) {
            return false;
        }
    }
}
