/*
 * Computes the SHA-1 fingerprint of the app's first signing certificate and caches it in
 * signatureHex as uppercase hex pairs joined by colons. getAppSignature tries the lookup at most
 * three times while the cache is empty and otherwise returns the cached value, which can still be
 * "".
 */
package ads.ui;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.text.TextUtils;

import java.security.MessageDigest;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public final class AppSignatureHelper {
    public static final AtomicBoolean romNameChecked = new AtomicBoolean(false);
    public static String romName = "";
    public static final AtomicBoolean romVersionChecked = new AtomicBoolean(false);
    public static String romVersion = "";
    public static String signatureHex = "";
    public static final AtomicInteger signatureAttempts = new AtomicInteger(0);

    public static String getAppSignature(Context context) {
        String result = "";

        try {
            // Each call that gets past this check counts as an attempt, even if it later fails, so
            // after three failed lookups every later call returns "" without trying again.
            if (TextUtils.isEmpty(signatureHex) && signatureAttempts.get() < 3) {
                if (context == null) {
                    return "";
                }

                signatureAttempts.getAndIncrement();
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                        context.getPackageName(),
                        PackageManager.GET_SIGNATURES
                );
                // Only the first signature is used; an empty array throws here, and the catch
                // leaves the result as "".
                Signature signature = packageInfo.signatures[0];
                byte[] signatureBytes = signature.toByteArray();
                MessageDigest digest = MessageDigest.getInstance("SHA1");
                byte[] digestBytes = digest.digest(signatureBytes);
                StringBuilder builder = new StringBuilder();
                for (byte b : digestBytes) {
                    // Setting bit 0x100 forces three hex digits so that a leading zero survives,
                    // e.g. byte 0x0A gives "10a", then "0A", and byte -1 gives 0x1FF, then "FF".
                    builder.append(Integer.toHexString(b & 0xFF | 0x100).substring(1, 3).toUpperCase());
                    builder.append(":");
                }
                // This drops the trailing colon, so a 20-byte SHA-1 digest becomes 59 characters.
                if (builder.length() > 1) {
                    signatureHex = builder.substring(0, builder.length() - 1);
                }
            }
            result = signatureHex;
        } catch (Throwable t) {
            t.printStackTrace();
        }

        return result;
    }
}
