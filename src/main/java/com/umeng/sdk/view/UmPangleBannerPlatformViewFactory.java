/*
 * Creates a banner platform view for each Flutter view id, decoding creation arguments with the
 * standard message codec. The view is always built with the activity given to the factory, not the
 * context passed to create.
 */
package com.umeng.sdk.view;

import android.app.Activity;
import android.content.Context;

import io.flutter.plugin.common.StandardMessageCodec;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class UmPangleBannerPlatformViewFactory extends PlatformViewFactory {
    private final Activity activity;

    public UmPangleBannerPlatformViewFactory(Activity activity) {
        super(StandardMessageCodec.INSTANCE);
        this.activity = activity;
    }

    @Override
    public PlatformView create(Context context, int viewId, Object args) {
        // Non-map arguments, including null, give an empty map, so the view finds no slot and
        // skips its load; entries with non-string keys are dropped while copying.
        Map<String, Object> params = Collections.emptyMap();
        if (args instanceof Map) {
            Map<?, ?> map = (Map<?, ?>) args;
            params = new HashMap<>();
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                if (entry.getKey() instanceof String) {
                    params.put((String) entry.getKey(), entry.getValue());
                }
            }
        }
        return new UmPangleBannerPlatformView(activity, params);
    }
}
