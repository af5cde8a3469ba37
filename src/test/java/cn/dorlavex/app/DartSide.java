package cn.dorlavex.app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.platform.PlatformViewsController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Plays the Dart side of an engine of the Flutter stand-in: calls the app's channels, hears its pushes. */
public final class DartSide {
    private final FlutterEngine engine;
    private final BinaryMessenger messenger;
    /** What the app pushed on the channels listened to, as "channel method arguments". */
    public final List<String> pushed = new ArrayList<>();

    public DartSide(FlutterEngine engine) {
        this.engine = engine;
        this.messenger = engine.getDartExecutor().getDartMessenger();
    }

    /**
     * Calls a method and runs the main looper until the reply comes (5 s at most); answers the reply,
     * "error:code", "notImplemented" or "no reply".
     */
    public Object call(String channel, String method, Object arguments) {
        List<Object> replies = new ArrayList<>();
        new MethodChannel(messenger, channel).invokeMethod(method, arguments, new MethodChannel.Result() {
            @Override public void success(Object result) { replies.add(result); }
            @Override public void error(String code, String message, Object details) { replies.add("error:" + code); }
            @Override public void notImplemented() { replies.add("notImplemented"); }
        });
        long deadline = System.currentTimeMillis() + 5000;
        idle();
        while (replies.isEmpty() && System.currentTimeMillis() < deadline) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle();
        }
        return replies.isEmpty() ? "no reply" : replies.get(0);
    }

    /** Records every call the app makes on the channel into {@link #pushed}; answers null. */
    public DartSide listen(String... channels) {
        for (String channel : channels) {
            new MethodChannel(messenger, channel).setMethodCallHandler((call, result) -> {
                pushed.add(channel + " " + call.method + " " + call.arguments);
                result.success(null);
            });
        }
        return this;
    }

    /** Each push as "channel method", with the reason and the reward's validity where there are. */
    public List<String> pushedEvents() {
        List<String> out = new ArrayList<>();
        for (String p : pushed) {
            String[] parts = p.split(" ", 3);
            String reason = p.replaceAll(".*reason=([a-z_]*).*", "$1");
            String valid = p.replaceAll(".*(valid|verify)=([a-z]*).*", "$2");
            out.add(parts[0] + " " + parts[1] + (reason.equals(p) ? "" : " " + reason)
                    + (valid.equals(p) ? "" : " valid=" + valid));
        }
        return out;
    }

    /** Creates a platform view by its type, as a Flutter widget would, and answers its View. */
    public View createView(String viewType, int id, Map<String, ?> params) {
        Map<String, Object> args = new HashMap<>();
        args.put("id", id);
        args.put("viewType", viewType);
        args.put("params", params);
        call(PlatformViewsController.CHANNEL, "create", args);
        return engine.getPlatformViewsController().getPlatformViewById(id);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
