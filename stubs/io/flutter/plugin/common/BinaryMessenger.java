// Stand-in for Flutter's BinaryMessenger (Flutter's embedding is not served here). No codec:
// messages travel as Java objects between native code and the Dart side that DartExecutor plays.
package io.flutter.plugin.common;

public interface BinaryMessenger {
    /** Sends a message from native code to Dart on the channel. */
    void send(String channel, Object message);

    /** Handles Dart's calls on the channel; a later handler replaces the earlier one, null removes it. */
    void setMessageHandler(String channel, MessageHandler handler);

    interface MessageHandler {
        void onMessage(MethodCall call, MethodChannel.Result reply);
    }
}
