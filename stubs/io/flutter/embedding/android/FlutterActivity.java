// Stand-in for Flutter's FlutterActivity (Flutter's engine is not rebuilt here): creates the
// engine, registers the app's plugins as Flutter does, and attaches them to this activity.
package io.flutter.embedding.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugins.GeneratedPluginRegistrant;

public class FlutterActivity extends Activity {
    private FlutterEngine flutterEngine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // In this stub no Dart code runs and no view is shown, whereas Flutter's activity starts
        // the Dart entrypoint and displays a FlutterView.
        flutterEngine = new FlutterEngine(this);
        configureFlutterEngine(flutterEngine);
        flutterEngine.getPlugins().attachToActivity(this);
    }

    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        GeneratedPluginRegistrant.registerWith(flutterEngine);
    }

    @Override
    protected void onDestroy() {
        flutterEngine.getPlugins().detachFromActivity();
        flutterEngine.getPlugins().removeAll();
        super.onDestroy();
    }

    public FlutterEngine getFlutterEngine() {
        return flutterEngine;
    }

    public Context getContext() {
        return this;
    }
}
