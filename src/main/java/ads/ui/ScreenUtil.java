/*
 * Screen helpers. getScreenRect reads the real display size once into the shared cachedMetrics and
 * returns it as a portrait Rect. dipToPx converts density-independent pixels to pixels, rounding
 * to the nearest pixel.
 */
package ads.ui;

import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public final class ScreenUtil {
    public static DisplayMetrics cachedMetrics;

    // Returns the real screen size in portrait orientation
    public static Rect getScreenRect(Context context) {
        DisplayMetrics metrics;
        try {
            // The cache is read again while its width is zero or less, which includes the empty
            // DisplayMetrics stored after a failed read.
            if (cachedMetrics == null || cachedMetrics.widthPixels <= 0) {
                DisplayMetrics displayMetrics = new DisplayMetrics();
                WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                windowManager.getDefaultDisplay().getRealMetrics(displayMetrics);
                cachedMetrics = displayMetrics;
            }
        } catch (Throwable e) {
            cachedMetrics = new DisplayMetrics();
        }

        metrics = cachedMetrics;
        try {
            // The shorter side always becomes the width: metrics of 1080x2400 and 2400x1080 both
            // give Rect(0, 0, 1080, 2400).
            return metrics.widthPixels > metrics.heightPixels
                    ? new Rect(0, 0, metrics.heightPixels, metrics.widthPixels)
                    : new Rect(0, 0, metrics.widthPixels, metrics.heightPixels);
        } catch (Exception ex) {
            return null;
        }
    }

    public static int dipToPx(Context context, float dip) {
        float density = context.getResources().getDisplayMetrics().density;
        // Example: 10 dip at density 2.75 gives 27.5, plus 0.5 is 28.0, cast to 28; adding 0.5
        // before the cast rounds positive values to the nearest pixel.
        return (int) ((dip * density) + 0.5f);
    }
}
