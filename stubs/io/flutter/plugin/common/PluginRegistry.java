// Stand-in for Flutter's legacy plugin registry (Flutter's embedding is not served here).
package io.flutter.plugin.common;

public interface PluginRegistry {
    interface Registrar {
        BinaryMessenger messenger();
    }
}
