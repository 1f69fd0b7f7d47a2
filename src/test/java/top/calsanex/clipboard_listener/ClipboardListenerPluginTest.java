/*
 * Checks that the clipboard plugin, attached through MainActivity, sends Dart one
 * onClipboardChanged call per clip change and stops once the activity is destroyed. It also checks
 * that the older registerWith path installs only the method handler and no clip listener.
 */
package top.calsanex.clipboard_listener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import io.dcloud.H5999961F.bby_app.MainActivity;
import io.flutter.embedding.engine.dart.DartExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ClipboardListenerPluginTest {
    private static final String CHANNEL = "clipboard_listener";

    private static ClipboardManager clipboard() {
        return (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
    }

    @Test
    public void eachClipChangeReachesDartUntilTheEngineGoes() {
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
        DartExecutor dart = app.get().getFlutterEngine().getDartExecutor();
        List<Object> calls = new ArrayList<>();
        dart.receiveInDart(CHANNEL, calls::add);
        clipboard().setPrimaryClip(ClipData.newPlainText("code", "A1"));
        clipboard().setPrimaryClip(ClipData.newPlainText("code", "B2"));
        // Each change gives one call with null arguments; the clip text is not sent.
        assertEquals("[onClipboardChanged null, onClipboardChanged null]", calls.toString());

        app.destroy();
        clipboard().setPrimaryClip(ClipData.newPlainText("code", "C3"));
        // Destroying the activity removes the listener, so the count stays at 2.
        assertEquals(2, calls.size());
    }

    @Test
    public void legacyRegistrationSetsTheHandlerAlone() {
        DartExecutor dart = new DartExecutor();
        ClipboardListenerPlugin.registerWith(() -> dart);
        // notImplemented shows a handler is set on the channel even though it answers no
        // getClipboard.
        assertTrue(dart.callFromDart(CHANNEL, "getClipboard", null).notImplemented);
        List<Object> calls = new ArrayList<>();
        dart.receiveInDart(CHANNEL, calls::add);
        clipboard().setPrimaryClip(ClipData.newPlainText("code", "A1"));
        // No listener was added on this path, so the change reaches no one.
        assertTrue(calls.isEmpty());
    }
}
