/*
 * Registers a Flutter method channel that answers two calls. hasPrivacyConsent returns the stored
 * consent flag. getOaid reads the device OAID through Adjust's reader, but only once consent is
 * stored, and otherwise answers with an empty string. Any other method name gets notImplemented.
 * Replies from the OAID reader's callbacks are routed to the main thread before they are sent.
 */
package cn.dorlavex.app.config;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.adjust.sdk.oaid.AdjustOaid;
import com.adjust.sdk.oaid.OnOaidReadListener;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;

public final class PrivacyConsentMethodChannel {

    private static final String CHANNEL_NAME = "cn.dorlavex.app/privacy_consent";

    private PrivacyConsentMethodChannel() {
    }

    public static void register(BinaryMessenger messenger, Context context) {
        Context appContext = context.getApplicationContext();

        MethodChannel channel = new MethodChannel(messenger, CHANNEL_NAME);
        channel.setMethodCallHandler((call, result) -> {
            switch (call.method) {
                case "hasPrivacyConsent":
                    result.success(PrivacyConsentManager.hasUserAgreed(appContext));
                    break;

                case "getOaid":
                    // Without consent the OAID is not read; the return exits the handler, so the
                    // break below is not reached.
                    if (!PrivacyConsentManager.hasUserAgreed(appContext)) {
                        result.success("");
                        return;
                    }

                    AdjustOaid.getOaid(appContext, new OnOaidReadListener() {
                        @Override
                        public void onOaidRead(String oaid) {
                            // A null OAID becomes an empty string, so Dart receives a String on
                            // every path.
                            postToMainThread(() -> result.success(oaid == null ? "" : oaid));
                        }

                        @Override
                        public void onFail(String reason) {
                            // A read failure also answers with an empty string instead of an
                            // error, so Dart cannot tell it apart from missing consent.
                            postToMainThread(() -> result.success(""));
                        }
                    });
                    break;

                default:
                    result.notImplemented();
                    break;
            }
        });
    }

    /**
     * Flutter result replies belong on the main thread. This runs the reply inline when already
     * there and posts it otherwise, because reader callbacks can arrive on any thread.
     */
    private static void postToMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

}
