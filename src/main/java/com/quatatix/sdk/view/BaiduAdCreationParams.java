/*
 * Extracts the ad place id and an optional fixed height from the Flutter creation params map of
 * the Baidu platform views. It tolerates a null map, missing keys and values of the wrong type.
 */
package com.quatatix.sdk.view;

import android.app.Activity;
import android.util.TypedValue;

import java.util.Map;

/** Reads the Flutter creationParams used by the Baidu platform views. */
public final class BaiduAdCreationParams {
    private BaiduAdCreationParams() {}

    /**
     * codeId wins over slotId, and a missing, empty or non-string value falls through. For
     * example, codeId "" with slotId "s1" gives "s1". A null map, or neither key set, gives
     * fallbackSlotId.
     */
    public static String placeId(Map<String, Object> creationParams, String fallbackSlotId) {
        if (creationParams == null) {
            return fallbackSlotId;
        }
        String codeId = stringValue(creationParams.get("codeId"));
        if (!codeId.isEmpty()) {
            return codeId;
        }
        String slotId = stringValue(creationParams.get("slotId"));
        return slotId.isEmpty() ? fallbackSlotId : slotId;
    }

    /**
     * Converts the height entry from dp to px using the activity's display metrics; 0 means no
     * fixed height. A positive height is rounded and kept at least 1 px, so 0.1 dp at density 2
     * (0.2 px, which rounds to 0) gives 1.
     */
    public static int fixedHeightPx(Activity activity, Map<String, Object> creationParams) {
        if (activity == null || creationParams == null) {
            return 0;
        }
        double heightDp = heightDp(creationParams, "height");
        if (heightDp <= 0) {
            return 0;
        }
        return Math.max(
                1,
                Math.round(
                        TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP,
                                (float) heightDp,
                                activity.getResources().getDisplayMetrics())));
    }

    /**
     * Numbers and numeric strings are read. Anything else, including an unparsable string such as
     * "abc", gives 0, which callers treat as no height.
     */
    private static double heightDp(Map<String, Object> creationParams, String key) {
        Object value = creationParams.get(key);
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof String) {
            try {
                return Double.parseDouble((String) value);
            } catch (NumberFormatException ignored) {
                return 0;
            }
        }
        return 0;
    }

    /**
     * Non-strings become "", so callers only need an isEmpty check.
     */
    private static String stringValue(Object value) {
        return value instanceof String ? (String) value : "";
    }
}
