// Stand-in for the Flutter embedding's BinaryMessenger (the Flutter engine is a host program that
// no registry serves). Messages travel as Java objects, not as encoded bytes.
package io.flutter.plugin.common;

public interface BinaryMessenger {

    /** Sends a message on a channel; the reply, if any, comes back through the callback. */
    void send(String channel, Object message, BinaryReply callback);

    /** Sets (or with null clears) the handler of the messages that arrive on a channel. */
    void setMessageHandler(String channel, BinaryMessageHandler handler);

    interface BinaryMessageHandler {
        void onMessage(Object message, BinaryReply reply);
    }

    interface BinaryReply {
        /** A null reply means that nobody handled the message. */
        void reply(Object reply);
    }
}
