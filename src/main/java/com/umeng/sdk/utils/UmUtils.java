/*
 * Static helpers for the platform views: a blocking image download, a dp-to-pixel height
 * conversion, and lenient readers that pull typed values out of a loosely typed parameter map,
 * falling back to defaults on missing or mistyped entries.
 */
package com.umeng.sdk.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.TypedValue;

import java.io.InputStream;
import java.net.URL;
import java.util.Map;

public final class UmUtils {
    private UmUtils() {
    }

    /** 同步拉取网络图片，失败时返回 null。 */
    public static Bitmap getBitmap(String imageUrl) {
        if (imageUrl == null || imageUrl.isEmpty()) {
            return null;
        }
        InputStream stream = null;
        try {
            // Blocks the calling thread on network I/O, so callers run it off the UI thread;
            // decodeStream returns null for data it cannot decode.
            stream = new URL(imageUrl).openStream();
            return BitmapFactory.decodeStream(stream);
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns 0 when there is no context or the height is not above zero. Otherwise the result is
     * at least 1, so 0.1 dp at density 1.0 gives 1 px, not 0. For example, 50 dp at density 2.75
     * gives 137.5, which rounds to 138.
     */
    public static int logicalHeightToPx(Context context, double logicalHeight) {
        if (context != null && !(logicalHeight <= 0.0)) {
            return Math.max(1, Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    (float) logicalHeight, context.getResources().getDisplayMetrics())));
        }
        return 0;
    }

    public static String getStringParam(Map<String, ?> params,
            String key, String defaultValue) {
        if (params != null && key != null) {
            Object value = params.get(key);
            // Non-string values and empty strings both fall back to the default.
            if (value instanceof String) {
                String text = (String) value;
                if (!text.isEmpty()) {
                    return text;
                }
            }
        }
        return defaultValue;
    }

    public static double getHeightParam(Map<String, ?> params,
            String key) {
        if (params != null && key != null) {
            Object value = params.get(key);
            // Integer and Double values are both accepted, and a string such as "50" is parsed;
            // anything unparsable gives 0.0, which logicalHeightToPx turns into 0, meaning no
            // fixed height.
            if (value instanceof Number) {
                return ((Number) value).doubleValue();
            }
            if (value instanceof String) {
                try {
                    return Double.parseDouble((String) value);
                } catch (NumberFormatException e) {
                    return 0.0;
                }
            }
        }
        return 0.0;
    }
}
