package com.velvolor.sdk.view;

import android.app.Activity;
import android.util.TypedValue;

import java.util.Map;

/**
 * PlatformView 创建参数解析。
 */
public final class GdtCreationParams {

    private GdtCreationParams() {
    }

    /** 从 Flutter creationParams 解析广告位；空或 null 时使用 defaultPosId */
    public static String posId(Map<String, Object> creationParams, String defaultPosId) {
        // codeId wins over slotId. A non-String value counts as empty: {"codeId": 5, "slotId":
        // "x"} yields "x".
        if (creationParams != null) {
            String codeId = stringValue(creationParams.get("codeId"));
            if (!codeId.isEmpty()) {
                return codeId;
            }
            String slotId = stringValue(creationParams.get("slotId"));
            if (!slotId.isEmpty()) {
                return slotId;
            }
        }
        return defaultPosId;
    }

    /**
     * 从 Flutter creationParams 读取显式传入的广告容器高度（dp）。
     * 仅解析 {@code height} 字段，不根据 viewType 或 posId 推断默认值。
     *
     * @param creationParams Flutter 传入的参数；空或未传 height 时返回 0（表示不固定高度）
     * @return 显式 height（dp），未传则 0
     */
    public static double heightDp(Map<String, Object> creationParams) {
        if (creationParams == null) {
            return 0;
        }
        return heightDp(creationParams, "height");
    }

    /**
     * 将 Flutter creationParams 中的 height（dp）转换为像素。
     * 用于固定容器高度与本地 fitAdViewInContainer 缩放目标高度。
     *
     * @param activity 用于获取屏幕密度
     * @param creationParams Flutter 传入的参数，需含 {@code height} 字段；未传或 ≤0 时返回 0
     * @return 容器高度（px），无固定高度时返回 0
     */
    public static int fixedHeightPx(Activity activity, Map<String, Object> creationParams) {
        if (activity == null || creationParams == null) {
            return 0;
        }
        double heightDp = heightDp(creationParams);
        if (heightDp <= 0) {
            return 0;
        }
        // Worked example: 50 dp at density 3.0 gives 150 px. The max(1) keeps a tiny positive
        // height such as 0.1 dp at density 1 from rounding to 0, which would mean "no fixed
        // height".
        return Math.max(1, Math.round(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                (float) heightDp,
                activity.getResources().getDisplayMetrics())));
    }

    /**
     * Accepts numbers or numeric strings; "abc", null or other types give 0. Negative values pass
     * through, and callers treat anything ≤ 0 as unset.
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

    private static String stringValue(Object value) {
        if (value instanceof String) {
            return (String) value;
        }
        return "";
    }
}
