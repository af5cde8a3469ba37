package ads.ui;

import android.content.Context;
import android.os.Build;

public final class PermissionChecker {
    public static boolean hasPermission(Context context, String permission) {
        try {
            if (Build.VERSION.SDK_INT >= 26 && permission.contains("REQUEST_INSTALL_PACKAGES")) {
                return context.getPackageManager().canRequestPackageInstalls();
            }
            return context.checkSelfPermission(permission) == 0;
        } catch (Throwable ignored) {
            return false;
        }
    }
}
