/*
 * Holds one process-wide BinaryMessenger in a volatile static field, so a thread calling get sees
 * the latest value passed to attach. attach(null) clears it, after which get returns null.
 */
package com.zennerel.bridge;

import androidx.annotation.Nullable;

import io.flutter.plugin.common.BinaryMessenger;

/** 全局保存的 Flutter {@link BinaryMessenger}，供广告等全局代码调用 Engine 通道。 */
public final class FlutterGlobalMessenger {

    private static volatile BinaryMessenger messenger;

    private FlutterGlobalMessenger() {}

    public static void attach(@Nullable BinaryMessenger binaryMessenger) {
        messenger = binaryMessenger;
    }

    @Nullable
    public static BinaryMessenger get() {
        return messenger;
    }
}
