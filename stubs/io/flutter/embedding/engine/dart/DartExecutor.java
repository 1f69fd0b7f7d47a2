// Stand-in for Flutter's DartExecutor (Flutter's engine is not rebuilt here): the engine's
// messenger, and the Dart side's part of it, which the example and the tests play as Dart would.
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

public class DartExecutor implements BinaryMessenger {
    private final Map<String, MessageHandler> handlers = new HashMap<>();
    private final Map<String, Consumer<Object>> receivers = new HashMap<>();
    // Messages sent before Dart receives on their channel, as Flutter's channel buffers keep them.
    private final Map<String, List<Object>> buffers = new HashMap<>();

    public BinaryMessenger getBinaryMessenger() {
        return this;
    }

    @Override
    public synchronized void setMessageHandler(String channel, MessageHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    @Override
    public synchronized void send(String channel, Object message) {
        Consumer<Object> receiver = receivers.get(channel);
        if (receiver == null) {
            // This stub keeps messages without limit, whereas Flutter's channel buffers hold one
            // message per channel by default and drop the oldest on overflow.
            buffers.computeIfAbsent(channel, key -> new ArrayList<>()).add(message);
        } else {
            receiver.accept(message);
        }
    }

    /**
     * Dart calls method on the channel; the reply holds the answer once native code gives one, and
     * stays unanswered while no handler is set, as a missing plugin's would.
     */
    public Reply callFromDart(String channel, String method, Object arguments) {
        MessageHandler handler;
        synchronized (this) {
            handler = handlers.get(channel);
        }
        Reply reply = new Reply();
        if (handler != null) {
            handler.onMessage(new MethodCall(method, arguments), reply);
        }
        return reply;
    }

    /** Dart receives what native code sends on the channel, first what was kept for it. */
    public synchronized void receiveInDart(String channel, Consumer<Object> receiver) {
        receivers.put(channel, receiver);
        List<Object> kept = buffers.remove(channel);
        if (kept != null) {
            kept.forEach(receiver);
        }
    }

    /** The answer to a call from Dart: a value, an error or not implemented. */
    public static class Reply implements MethodChannel.Result {
        public volatile boolean answered;
        public volatile boolean notImplemented;
        public volatile Object value;
        public volatile String errorCode;
        public volatile String errorMessage;

        @Override
        public void success(Object result) {
            value = result;
            answered = true;
        }

        @Override
        public void error(String code, String message, Object details) {
            errorCode = code;
            errorMessage = message;
            answered = true;
        }

        @Override
        public void notImplemented() {
            notImplemented = true;
            answered = true;
        }
    }
}
