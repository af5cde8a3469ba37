/*
 * Builds a banner platform view from the creation arguments Flutter sends with
 * StandardMessageCodec. A Map argument supplies the code ID and the sizes under the keys codeId,
 * expressWidthDp, expressHeightDp and height, with each size read through readFloat. Any other
 * argument gives a view with an empty code ID and all sizes 0.
 */
package com.selrevan.sdk.view;

import android.content.Context;

import io.flutter.plugin.common.StandardMessageCodec;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;

import java.util.Map;

/**
 * 穿山甲横幅平台视图工厂，用于注册 viewType。
 */
public class CsjPangleBannerPlatformViewFactory extends PlatformViewFactory {

    public CsjPangleBannerPlatformViewFactory() {
        super(StandardMessageCodec.INSTANCE);
    }

    @Override
    public PlatformView create(Context context, int viewId, Object args) {
        if (args instanceof Map) {
            @SuppressWarnings("unchecked")
            Map<String, Object> params = (Map<String, Object>) args;
            Object codeIdObj = params.get("codeId");
            // A missing codeId becomes the empty string; any other value is used through toString.
            String codeId = codeIdObj != null ? codeIdObj.toString() : "";
            if (codeId.isEmpty()) {
                codeId = "";
            }
            float expressWidthDp = readFloat(params.get("expressWidthDp"));
            float expressHeightDp = readFloat(params.get("expressHeightDp"));
            float requestedSlotHeightDp = readFloat(params.get("height"));
            return new CsjPangleBannerPlatformView(context, codeId, expressWidthDp, expressHeightDp, requestedSlotHeightDp);
        }
        return new CsjPangleBannerPlatformView(context, "", 0f, 0f, 0f);
    }

    /**
     * Converts a codec value to float: null gives 0, and Float, Double and Integer convert
     * directly. Anything else is parsed from its string form, so a Long 300 gives 300f and "abc"
     * gives 0.
     */
    private static float readFloat(Object value) {
        if (value == null) {
            return 0f;
        }
        if (value instanceof Float) {
            return (Float) value;
        }
        if (value instanceof Double) {
            return ((Double) value).floatValue();
        }
        if (value instanceof Integer) {
            return ((Integer) value).floatValue();
        }
        try {
            return Float.parseFloat(value.toString());
        } catch (NumberFormatException e) {
            return 0f;
        }
    }
}
