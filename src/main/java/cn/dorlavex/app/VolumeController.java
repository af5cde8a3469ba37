// The Pigeon-generated host/Flutter API of the volume keys, written in the shape Pigeon gives it
// (the Dart-side pigeon definitions are not in this tree); regenerate it from them with Pigeon.

package cn.dorlavex.app;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MessageCodec;
import io.flutter.plugin.common.StandardMessageCodec;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unused", "unchecked", "CodeBlock2Expr", "RedundantSuppression", "serial"})
public class VolumeController {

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

    public enum VolumeButton {
        UP(0),
        DOWN(1);

        final int index;

        private VolumeButton(final int index) {
            this.index = index;
        }
    }

    /** Asynchronous error handling return type for nullable API method returns. */
    public interface VoidResult {
        /** Success case callback method for handling returns. */
        void success();

        /** Failure case callback method for handling errors. */
        void error(@NonNull Throwable error);
    }

    /** Generated interface from Pigeon that represents a handler of messages from Flutter. */
    public interface NativeVolumeControllerApi {

        @NonNull
        Boolean startIntercept();

        @NonNull
        Boolean stopIntercept();

        /** The codec used by NativeVolumeControllerApi. */
        static @NonNull MessageCodec<Object> getCodec() {
            return new StandardMessageCodec();
        }

        /** Sets up an instance of `NativeVolumeControllerApi` to handle messages through the `binaryMessenger`. */
        static void setUp(@NonNull BinaryMessenger binaryMessenger, @Nullable NativeVolumeControllerApi api) {
            {
                BasicMessageChannel<Object> channel =
                        new BasicMessageChannel<>(
                                binaryMessenger, "dev.flutter.pigeon.dorlavex.NativeVolumeControllerApi.startIntercept", getCodec());
                if (api != null) {
                    channel.setMessageHandler(
                            (message, reply) -> {
                                ArrayList<Object> wrapped = new ArrayList<Object>();
                                try {
                                    Boolean output = api.startIntercept();
                                    wrapped.add(0, output);
                                } catch (Throwable exception) {
                                    ArrayList<Object> wrappedError = wrapError(exception);
                                    wrapped = wrappedError;
                                }
                                reply.reply(wrapped);
                            });
                } else {
                    channel.setMessageHandler(null);
                }
            }
            {
                BasicMessageChannel<Object> channel =
                        new BasicMessageChannel<>(
                                binaryMessenger, "dev.flutter.pigeon.dorlavex.NativeVolumeControllerApi.stopIntercept", getCodec());
                if (api != null) {
                    channel.setMessageHandler(
                            (message, reply) -> {
                                ArrayList<Object> wrapped = new ArrayList<Object>();
                                try {
                                    Boolean output = api.stopIntercept();
                                    wrapped.add(0, output);
                                } catch (Throwable exception) {
                                    ArrayList<Object> wrappedError = wrapError(exception);
                                    wrapped = wrappedError;
                                }
                                reply.reply(wrapped);
                            });
                } else {
                    channel.setMessageHandler(null);
                }
            }
        }
    }

    /** Generated class from Pigeon that represents Flutter messages that can be called from Java. */
    public static class VolumeListenerApi {
        private final @NonNull BinaryMessenger binaryMessenger;

        public VolumeListenerApi(@NonNull BinaryMessenger argBinaryMessenger) {
            this.binaryMessenger = argBinaryMessenger;
        }

        /** The codec used by VolumeListenerApi. */
        static @NonNull MessageCodec<Object> getCodec() {
            return new StandardMessageCodec();
        }

        public void onVolumeButton(@NonNull VolumeButton buttonArg, @NonNull VoidResult result) {
            final String channelName = "dev.flutter.pigeon.dorlavex.VolumeListenerApi.onVolumeButton";
            BasicMessageChannel<Object> channel =
                    new BasicMessageChannel<>(binaryMessenger, channelName, getCodec());
            channel.send(
                    new ArrayList<Object>(Collections.singletonList(buttonArg.index)),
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
