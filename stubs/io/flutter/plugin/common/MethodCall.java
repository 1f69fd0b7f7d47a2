// Stand-in for Flutter's MethodCall (Flutter's embedding is not served here).
package io.flutter.plugin.common;

import java.util.Map;

public final class MethodCall {
    public final String method;
    public final Object arguments;

    public MethodCall(String method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    /** The value under key in a map of arguments; null when there are no arguments. */
    @SuppressWarnings("unchecked")
    public <T> T argument(String key) {
        // This stub reads only a Map, whereas Flutter's MethodCall also reads a JSONObject.
        return arguments == null ? null : (T) ((Map<?, ?>) arguments).get(key);
    }

    @Override
    public String toString() {
        return method + " " + arguments;
    }
}
