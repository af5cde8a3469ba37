// Stand-in for Adjust's OAID reader: answers the device's ANDROID_ID, on the main looper.
package com.adjust.sdk.oaid;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;

public final class AdjustOaid {
    private AdjustOaid() {
    }

    public static void getOaid(Context context, OnOaidReadListener listener) {
        // Unlike Adjust's plugin, which queries vendor OAID services, this reads ANDROID_ID.
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (TextUtils.isEmpty(id)) {
                listener.onFail("no device id");
            } else {
                listener.onOaidRead(id);
            }
        });
    }
}
