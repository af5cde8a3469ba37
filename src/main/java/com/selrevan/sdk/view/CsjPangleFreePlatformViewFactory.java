/*
 * Flutter factory that builds one CsjPangleFreePlatformView per create call, passing the decoded
 * creation args through as the params map. It uses the Activity given to its constructor and
 * ignores the Context passed to create.
 */
package com.selrevan.sdk.view;

import android.app.Activity;
import android.content.Context;

import io.flutter.plugin.common.StandardMessageCodec;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;

import java.util.Collections;
import java.util.Map;

/**
 * 创建穿山甲信息流平台视图 {@link CsjPangleFreePlatformView}。
 */
public class CsjPangleFreePlatformViewFactory extends PlatformViewFactory {

    public static final String VIEW_TYPE = "csj_pangle_feed";

    private final Activity activity;

    public CsjPangleFreePlatformViewFactory(Activity activity) {
        super(StandardMessageCodec.INSTANCE);
        this.activity = activity;
    }

    @Override
    public PlatformView create(Context context, int viewId, Object args) {
        // Args that are not a map, null included, become an empty map, so the view sees no code id
        // and makes no request. The keys are assumed to be strings.
        final Map<String, Object> params = args instanceof Map
                ? (Map<String, Object>) args
                : Collections.emptyMap();
        return new CsjPangleFreePlatformView(activity, params);
    }
}
