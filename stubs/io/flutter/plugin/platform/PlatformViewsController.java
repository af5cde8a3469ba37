// Stand-in for the Flutter embedding's PlatformViewsController: keeps the view factories and
// creates and disposes views when the Dart side asks on the "flutter/platform_views" channel
// ("create" {id, viewType, params} answers the id; "dispose" {id}). A created view is embedded in
// the attached activity's content, as the Flutter UI would embed it.
package io.flutter.plugin.platform;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

public class PlatformViewsController {
    public static final String CHANNEL = "flutter/platform_views";

    private final Map<String, PlatformViewFactory> factories = new HashMap<>();
    private final Map<Integer, PlatformView> views = new HashMap<>();
    private final PlatformViewRegistry registry = (type, factory) -> {
        if (factories.containsKey(type)) {
            return false;
        }
        factories.put(type, factory);
        return true;
    };
    private Context context;

    public PlatformViewsController(Context context, BinaryMessenger messenger) {
        this.context = context;
        new MethodChannel(messenger, CHANNEL).setMethodCallHandler((call, result) -> {
            Integer id = call.argument("id");
            if ("create".equals(call.method)) {
                PlatformViewFactory factory = factories.get(call.<String>argument("viewType"));
                if (factory == null) {
                    result.error("error", "unknown view type " + call.argument("viewType"), null);
                    return;
                }
                PlatformView view = factory.create(this.context, id, call.argument("params"));
                views.put(id, view);
                if (this.context instanceof Activity) {
                    ((ViewGroup) ((Activity) this.context).findViewById(android.R.id.content))
                            .addView(view.getView());
                }
                result.success(id);
            } else if ("dispose".equals(call.method)) {
                PlatformView view = views.remove(id);
                if (view != null) {
                    View root = view.getView();
                    if (root != null && root.getParent() instanceof ViewGroup) {
                        ((ViewGroup) root.getParent()).removeView(root);
                    }
                    view.dispose();
                }
                result.success(null);
            } else {
                result.notImplemented();
            }
        });
    }

    public PlatformViewRegistry getRegistry() {
        return registry;
    }

    /** The activity whose context new views get. */
    public void attach(Context context) {
        this.context = context;
    }

    public View getPlatformViewById(int viewId) {
        PlatformView view = views.get(viewId);
        return view == null ? null : view.getView();
    }
}
