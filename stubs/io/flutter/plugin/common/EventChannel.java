// Stand-in for Flutter's EventChannel (Flutter's embedding is not served here). Dart listens and
// cancels with the calls "listen" and "cancel" on the channel; each event reaches Dart on it.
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
                handler.onListen(call.arguments, event -> messenger.send(name, event));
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

    public interface EventSink {
        void success(Object event);
    }
}
