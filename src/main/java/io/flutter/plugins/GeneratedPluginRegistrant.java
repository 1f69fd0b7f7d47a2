/*
 * Adds three plugins to the engine's plugin registry in a fixed order, each in its own try block.
 * A plugin that throws an Exception while being built or attached is only logged under TAG, and
 * the rest still register.
 */
package io.flutter.plugins;

import io.flutter.Log;
import io.flutter.embedding.engine.FlutterEngine;

/**
 * Registers the app's Flutter plugins with the engine, in the form that Flutter's tool generates.
 */
public final class GeneratedPluginRegistrant {
  private static final String TAG = "GeneratedPluginRegistrant";

  public static void registerWith(FlutterEngine flutterEngine) {
    try {
      flutterEngine.getPlugins().add(new net.telvetro.bby_face_verify_plugin.BbyFaceVerifyPlugin());
    } catch (Exception e) {
      Log.e(TAG, "Error registering plugin bby_face_verify_plugin", e);
    }
    try {
      flutterEngine.getPlugins().add(new net.telvetro.plugin.bby_smart_photo_album.BbySmartPhotoAlbumPlugin());
    } catch (Exception e) {
      Log.e(TAG, "Error registering plugin bby_smart_photo_album", e);
    }
    try {
      flutterEngine.getPlugins().add(new top.calsanex.clipboard_listener.ClipboardListenerPlugin());
    } catch (Exception e) {
      Log.e(TAG, "Error registering plugin clipboard_listener", e);
    }
  }
}
