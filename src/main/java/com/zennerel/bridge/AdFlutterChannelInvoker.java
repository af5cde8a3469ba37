/*
 * Static helpers that send interstitial and reward events to Dart over two named method channels,
 * creating a new MethodChannel on the given messenger for each call. Every helper returns silently
 * when the messenger is null and swallows any exception thrown while sending. Dart replies are
 * discarded through the shared IGNORE result. The "finished" payloads carry slotId, reason and
 * detail, with a null detail sent as an empty string. rewardVerify sends slotId, the valid flag
 * and an extra map whose values are converted to strings.
 */
package com.zennerel.bridge;

import androidx.annotation.Nullable;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

/** 向 Dart 侧激励 / 插屏 {@link io.flutter.plugin.common.MethodChannel} 发推（与 {@link com.velvolor.sdk.view.GdtUnifiedInterstitialPlatformView} 协议一致）。 */
public final class AdFlutterChannelInvoker {

    /**
     * Only static helpers exist, so the class is never instantiated.
     */
    private AdFlutterChannelInvoker() {}

    /**
     * Shared by every helper; success, error and notImplemented replies are all dropped.
     */
    private static final MethodChannel.Result IGNORE =
            new MethodChannel.Result() {
                @Override
                public void success(@Nullable Object result) {}

                @Override
                public void error(String code, String message, @Nullable Object details) {}

                @Override
                public void notImplemented() {}
            };

    public static void interstitialShown(@Nullable BinaryMessenger messenger, @Nullable String slotId) {
        if (messenger == null) {
            return;
        }
        Map<String, Object> args = new HashMap<>();
        // The slot id is sent as given, null included.
        args.put("slotId", slotId);
        try {
            MethodChannel ch =
                    new MethodChannel(messenger, FlutterInterstitialCallbackChannel.NAME);
            ch.invokeMethod(
                    FlutterInterstitialCallbackChannel.METHOD_SHOWN, args, IGNORE);
        } catch (Throwable ignored) {
        }
    }

    public static void interstitialFinished(
            @Nullable BinaryMessenger messenger,
            @Nullable String slotId,
            @Nullable String reason,
            @Nullable String detail) {
        if (messenger == null) {
            return;
        }
        Map<String, Object> args = new HashMap<>();
        args.put("slotId", slotId);
        args.put("reason", reason);
        // Only detail is defaulted to ""; a null reason is sent as null.
        args.put("detail", detail != null ? detail : "");
        try {
            MethodChannel ch =
                    new MethodChannel(messenger, FlutterInterstitialCallbackChannel.NAME);
            ch.invokeMethod(
                    FlutterInterstitialCallbackChannel.METHOD_FINISHED, args, IGNORE);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Mirrors interstitialShown but targets the reward channel.
     */
    public static void rewardShown(@Nullable BinaryMessenger messenger, @Nullable String slotId) {
        if (messenger == null) {
            return;
        }
        Map<String, Object> args = new HashMap<>();
        args.put("slotId", slotId);
        try {
            MethodChannel ch =
                    new MethodChannel(messenger, FlutterRewardCallbackChannel.NAME);
            ch.invokeMethod(
                    FlutterRewardCallbackChannel.METHOD_SHOWN, args, IGNORE);
        } catch (Throwable ignored) {
        }
    }

    public static void rewardFinished(
            @Nullable BinaryMessenger messenger,
            @Nullable String slotId,
            @Nullable String reason,
            @Nullable String detail) {
        if (messenger == null) {
            return;
        }
        Map<String, Object> args = new HashMap<>();
        args.put("slotId", slotId);
        args.put("reason", reason);
        args.put("detail", detail != null ? detail : "");
        try {
            MethodChannel ch =
                    new MethodChannel(messenger, FlutterRewardCallbackChannel.NAME);
            ch.invokeMethod(
                    FlutterRewardCallbackChannel.METHOD_FINISHED, args, IGNORE);
        } catch (Throwable ignored) {
        }
    }

    /** {@code extra} 的值字符串化后经信道发给 Dart。 */
    public static void rewardVerify(
            @Nullable BinaryMessenger messenger,
            @Nullable String slotId,
            boolean valid,
            @Nullable Map<String, ?> extra) {
        if (messenger == null) {
            return;
        }
        Map<String, Object> args = new HashMap<>();
        args.put("slotId", slotId);
        args.put("valid", valid);
        // For example, extra {"amount": 10, "note": null} becomes {"amount": "10", "note": ""};
        // entries with a null key are skipped.
        Map<String, Object> extraStrings = new HashMap<>();
        if (extra != null) {
            for (Map.Entry<String, ?> entry : extra.entrySet()) {
                if (entry.getKey() == null) {
                    continue;
                }
                Object value = entry.getValue();
                extraStrings.put(entry.getKey(), value != null ? String.valueOf(value) : "");
            }
        }
        // Always present: a null extra is sent as an empty map.
        args.put("extra", extraStrings);
        try {
            MethodChannel ch =
                    new MethodChannel(messenger, FlutterRewardCallbackChannel.NAME);
            ch.invokeMethod(
                    FlutterRewardCallbackChannel.METHOD_REWARD, args, IGNORE);
        } catch (Throwable ignored) {
        }
    }
}
