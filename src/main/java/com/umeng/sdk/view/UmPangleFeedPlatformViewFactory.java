/*
 * Creates a feed platform view for each Flutter request, with creation arguments decoded by the
 * standard message codec. Only entries with String keys are copied into a new map. Non-Map
 * arguments give an empty map, which leaves the view without a slot id, so it hides its spinner
 * and loads nothing. Each view receives the activity passed to the factory, not the context
 * argument.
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

public class UmPangleFeedPlatformViewFactory extends PlatformViewFactory {

    private final Activity activity;

    public UmPangleFeedPlatformViewFactory(final Activity activity) {
        super(StandardMessageCodec.INSTANCE);
        this.activity = activity;
    }

    @Override
    public PlatformView create(final Context context, final int i, final Object args) {
        Map<String, Object> creationParams = Collections.emptyMap();
        if (args instanceof Map<?, ?>) {
            final Map<?, ?> source = (Map<?, ?>) args;
            creationParams = new HashMap<>();
            for (final Map.Entry<?, ?> entry : source.entrySet()) {
                if (entry.getKey() instanceof String) {
                    creationParams.put((String) entry.getKey(), entry.getValue());
                }
            }
        }
        return new UmPangleFeedPlatformView(activity, creationParams);
    }
}
