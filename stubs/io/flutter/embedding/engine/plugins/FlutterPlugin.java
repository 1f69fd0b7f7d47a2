// Stand-in for Flutter's FlutterPlugin (Flutter's embedding is not served here).
package io.flutter.embedding.engine.plugins;

import android.content.Context;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.BinaryMessenger;

/**
 * Unlike Flutter's binding, this one carries only the context, messenger and engine, with no
 * texture or platform-view registries.
 */
public interface FlutterPlugin {
    void onAttachedToEngine(FlutterPluginBinding binding);

    void onDetachedFromEngine(FlutterPluginBinding binding);

    class FlutterPluginBinding {
        private final Context applicationContext;
        private final BinaryMessenger binaryMessenger;
        private final FlutterEngine flutterEngine;

        public FlutterPluginBinding(Context applicationContext, BinaryMessenger binaryMessenger, FlutterEngine flutterEngine) {
            this.applicationContext = applicationContext;
            this.binaryMessenger = binaryMessenger;
            this.flutterEngine = flutterEngine;
        }

        public Context getApplicationContext() {
            return applicationContext;
        }

        public BinaryMessenger getBinaryMessenger() {
            return binaryMessenger;
        }

        public FlutterEngine getFlutterEngine() {
            return flutterEngine;
        }
    }
}
