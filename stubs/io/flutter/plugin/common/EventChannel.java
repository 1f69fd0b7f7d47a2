// Stand-in for Flutter's EventChannel (Flutter's embedding is not served here). Dart listens and
// cancels with the calls "listen" and "cancel" on the channel; each event, and each error as an
// EventChannel.Error, reaches Dart on it.
package io.flutter.plugin.common;

public class EventChannel {
    private final BinaryMessenger messenger;
    private final String name;

    public EventChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setStreamHandler(StreamHandler handler) {
        messenger.setMessageHandler(name, handler == null ? null : (call, reply) -> {
            if ("listen".equals(call.method)) {
                // A sink here keeps sending after a cancel, whereas Flutter's EventChannel drops
                // events from a cancelled sink and cancels an earlier listen before a new one.
                handler.onListen(call.arguments, new EventSink() {
                    @Override
                    public void success(Object event) {
                        messenger.send(name, event);
                    }

                    @Override
                    public void error(String errorCode, String errorMessage, Object errorDetails) {
                        messenger.send(name, new Error(errorCode, errorMessage));
                    }
                });
            } else if ("cancel".equals(call.method)) {
                handler.onCancel(call.arguments);
            } else {
                reply.notImplemented();
                return;
            }
            reply.success(null);
        });
    }

    public interface StreamHandler {
        void onListen(Object arguments, EventSink events);

        void onCancel(Object arguments);
    }

    /**
     * This stub's sink has no endOfStream, unlike Flutter's.
     */
    public interface EventSink {
        void success(Object event);

        void error(String errorCode, String errorMessage, Object errorDetails);
    }

    /** An error event as Dart's stream receives it. */
    public static class Error {
        public final String code;
        public final String message;

        Error(String code, String message) {
            this.code = code;
            this.message = message;
        }
    }
}
