// The Pigeon-generated host/Flutter API of the native bridge, written in the shape Pigeon gives it
// (the Dart-side pigeon definitions are not in this tree); regenerate it from them with Pigeon.

package cn.dorlavex.app.pigeons;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MessageCodec;
import io.flutter.plugin.common.StandardMessageCodec;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@SuppressWarnings({"unused", "unchecked", "CodeBlock2Expr", "RedundantSuppression", "serial"})
public class NativeBridge {

    /** Error class for passing custom error details to Flutter via a thrown PlatformException. */
    public static class FlutterError extends RuntimeException {

        /** The error code. */
        public final String code;

        /** The error details. Must be a datatype supported by the api codec. */
        public final Object details;

        public FlutterError(@NonNull String code, @Nullable String message, @Nullable Object details) {
            super(message);
            this.code = code;
            this.details = details;
        }
    }

    @NonNull
    protected static ArrayList<Object> wrapError(@NonNull Throwable exception) {
        ArrayList<Object> errorList = new ArrayList<Object>(3);
        if (exception instanceof FlutterError) {
            FlutterError error = (FlutterError) exception;
            errorList.add(error.code);
            errorList.add(error.getMessage());
            errorList.add(error.details);
        } else {
            errorList.add(exception.toString());
            errorList.add(exception.getClass().getSimpleName());
            errorList.add("Cause: " + exception.getCause());
        }
        return errorList;
    }

    @NonNull
    protected static FlutterError createConnectionError(@NonNull String channelName) {
        return new FlutterError("channel-error", "Unable to establish connection on channel: " + channelName + ".", "");
    }

    /** Asynchronous error handling return type for non-nullable API method returns. */
    public interface Result<T> {
        /** Success case callback method for handling returns. */
        void success(@NonNull T result);

        /** Failure case callback method for handling errors. */
        void error(@NonNull Throwable error);
    }

    /** Asynchronous error handling return type for nullable API method returns. */
    public interface NullableResult<T> {
        /** Success case callback method for handling returns. */
        void success(@Nullable T result);

        /** Failure case callback method for handling errors. */
        void error(@NonNull Throwable error);
    }

    /** Asynchronous error handling return type for void API method returns. */
    public interface VoidResult {
        /** Success case callback method for handling returns. */
        void success();

        /** Failure case callback method for handling errors. */
        void error(@NonNull Throwable error);
    }

    /** Generated interface from Pigeon that represents a handler of messages from Flutter. */
    public interface NativeBridgeApi {

        void showNativeFeedAd();

        void showBannerAd();

        void showRewardVideoAd();

        void getAppVersion(@NonNull NullableResult<String> result);

        void hasPrivacyConsent(@NonNull Result<Boolean> result);

        /** The codec used by NativeBridgeApi. */
        static @NonNull MessageCodec<Object> getCodec() {
            return new StandardMessageCodec();
        }

        /** Sets up an instance of `NativeBridgeApi` to handle messages through the `binaryMessenger`. */
        static void setUp(@NonNull BinaryMessenger binaryMessenger, @Nullable NativeBridgeApi api) {
            setUpVoid(binaryMessenger, "showNativeFeedAd", api == null ? null : api::showNativeFeedAd);
            setUpVoid(binaryMessenger, "showBannerAd", api == null ? null : api::showBannerAd);
            setUpVoid(binaryMessenger, "showRewardVideoAd", api == null ? null : api::showRewardVideoAd);
            {
                BasicMessageChannel<Object> channel =
                        new BasicMessageChannel<>(
                                binaryMessenger, "dev.flutter.pigeon.dorlavex.NativeBridgeApi.getAppVersion", getCodec());
                if (api != null) {
                    channel.setMessageHandler(
                            (message, reply) -> {
                                ArrayList<Object> wrapped = new ArrayList<Object>();
                                NullableResult<String> resultCallback =
                                        new NullableResult<String>() {
                                            public void success(String result) {
                                                wrapped.add(0, result);
                                                reply.reply(wrapped);
                                            }

                                            public void error(Throwable error) {
                                                reply.reply(wrapError(error));
                                            }
                                        };
                                api.getAppVersion(resultCallback);
                            });
                } else {
                    channel.setMessageHandler(null);
                }
            }
            {
                BasicMessageChannel<Object> channel =
                        new BasicMessageChannel<>(
                                binaryMessenger, "dev.flutter.pigeon.dorlavex.NativeBridgeApi.hasPrivacyConsent", getCodec());
                if (api != null) {
                    channel.setMessageHandler(
                            (message, reply) -> {
                                ArrayList<Object> wrapped = new ArrayList<Object>();
                                Result<Boolean> resultCallback =
                                        new Result<Boolean>() {
                                            public void success(Boolean result) {
                                                wrapped.add(0, result);
                                                reply.reply(wrapped);
                                            }

                                            public void error(Throwable error) {
                                                reply.reply(wrapError(error));
                                            }
                                        };
                                api.hasPrivacyConsent(resultCallback);
                            });
                } else {
                    channel.setMessageHandler(null);
                }
            }
        }

        /** One argument-less, void method: its reply is [null], or the error it throws. */
        static void setUpVoid(@NonNull BinaryMessenger binaryMessenger, @NonNull String method, @Nullable Runnable call) {
            BasicMessageChannel<Object> channel =
                    new BasicMessageChannel<>(
                            binaryMessenger, "dev.flutter.pigeon.dorlavex.NativeBridgeApi." + method, getCodec());
            if (call != null) {
                channel.setMessageHandler(
                        (message, reply) -> {
                            ArrayList<Object> wrapped = new ArrayList<Object>();
                            try {
                                call.run();
                                wrapped.add(0, null);
                            } catch (Throwable exception) {
                                wrapped = wrapError(exception);
                            }
                            reply.reply(wrapped);
                        });
            } else {
                channel.setMessageHandler(null);
            }
        }
    }

    /** Generated class from Pigeon that represents Flutter messages that can be called from Java. */
    public static class FlutterBridgeApi {
        private final @NonNull BinaryMessenger binaryMessenger;

        public FlutterBridgeApi(@NonNull BinaryMessenger argBinaryMessenger) {
            this.binaryMessenger = argBinaryMessenger;
        }

        /** The codec used by FlutterBridgeApi. */
        static @NonNull MessageCodec<Object> getCodec() {
            return new StandardMessageCodec();
        }

        public void onRewardClosed(@NonNull VoidResult result) {
            send("onRewardClosed", null, result);
        }

        public void onRewardEarned(@NonNull String typeArg, @NonNull Long amountArg, @NonNull VoidResult result) {
            send("onRewardEarned", new ArrayList<Object>(Arrays.asList(typeArg, amountArg)), result);
        }

        public void onRewardFailed(@NonNull String reasonArg, @NonNull VoidResult result) {
            send("onRewardFailed", new ArrayList<Object>(Arrays.asList(reasonArg)), result);
        }

        private void send(@NonNull String method, @Nullable Object message, @NonNull VoidResult result) {
            final String channelName = "dev.flutter.pigeon.dorlavex.FlutterBridgeApi." + method;
            BasicMessageChannel<Object> channel =
                    new BasicMessageChannel<>(binaryMessenger, channelName, getCodec());
            channel.send(
                    message,
                    channelReply -> {
                        if (channelReply instanceof List) {
                            List<Object> listReply = (List<Object>) channelReply;
                            if (listReply.size() > 1) {
                                result.error(new FlutterError((String) listReply.get(0), (String) listReply.get(1), listReply.get(2)));
                            } else {
                                result.success();
                            }
                        } else {
                            result.error(createConnectionError(channelName));
                        }
                    });
        }
    }
}
