/*
 * Drives MainActivity through Robolectric and talks to its engine through DartExecutor.
 * receiveInDart collects what native code sends on a channel, and callFromDart sends a call and
 * returns a Reply that shows whether and how it was answered. Each test launches its own activity,
 * optionally with a pagePath extra, then checks one of: the page push, the native channel's intent
 * answers, plugin registration, the APK hand-off and the deep-link intent.
 */
package io.dcloud.H5999961F.bby_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.os.Looper;

import io.dcloud.H5999961F.bby_app.utils.ApkInstaller;
import io.flutter.embedding.engine.dart.DartExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String NATIVE = "bby_app_native_channel";

    /**
     * No extra at all is put when pagePath is null, which the no-push tests rely on; setup()
     * carries the activity through create, start and resume.
     */
    private static ActivityController<MainActivity> launch(String pagePath) {
        Intent intent = new Intent();
        if (pagePath != null) {
            intent.putExtra("pagePath", pagePath);
        }
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    private static DartExecutor dart(io.flutter.embedding.android.FlutterActivity activity) {
        return activity.getFlutterEngine().getDartExecutor();
    }

    /**
     * The returned list fills as messages arrive; in the first test a push made during setup still
     * reaches it.
     */
    private static List<Object> received(DartExecutor dart, String channel) {
        List<Object> messages = new ArrayList<>();
        dart.receiveInDart(channel, messages::add);
        return messages;
    }

    @Test
    public void startPushesPagePathAndAttachesThePlugins() {
        MainActivity activity = launch("/my_favourites").get();
        DartExecutor dart = dart(activity);
        assertEquals("[pushNamed {path=/my_favourites}]", received(dart, NATIVE).toString());
        assertTrue(ShadowLog.getLogsForTag("UMConfigure").get(0).msg.endsWith("channel=bby_app"));
        // A notImplemented reply, unlike an unanswered one, proves a handler is attached to the
        // channel.
        assertTrue(dart.callFromDart("bby_face_verify_plugin", "other", null).notImplemented);
        assertTrue(dart.callFromDart("clipboard_listener", "other", null).notImplemented);
        // The receiver goes on before listen so the completion event is not missed. Even an
        // unknown album method ends with one true on complete_event once the looper is idle.
        List<Object> complete = received(dart, "net.telvetro.plugin/bby_smart_photo_album/complete_event");
        dart.callFromDart("net.telvetro.plugin/bby_smart_photo_album/complete_event", "listen", null);
        dart.callFromDart("bby_smart_photo_album", "other", null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(true), complete);
    }

    @Test
    public void startWithoutPagePathPushesNothing() {
        assertTrue(received(dart(launch(null).get()), NATIVE).isEmpty());
    }

    @Test
    public void newIntentPushesItsPagePath() {
        ActivityController<MainActivity> controller = launch(null);
        List<Object> messages = received(dart(controller.get()), NATIVE);
        controller.newIntent(new Intent().putExtra("pagePath", "/orders"));
        // An intent without pagePath pushes nothing, so only the /orders push is recorded.
        controller.newIntent(new Intent());
        assertEquals("[pushNamed {path=/orders}]", messages.toString());
    }

    @Test
    public void getIntentUriAndDataAnswerTheCurrentIntent() {
        DartExecutor dart = dart(launch("/my_favourites").get());
        assertEquals("/my_favourites", dart.callFromDart(NATIVE, "getIntentUri", null).value);
        String data = (String) dart.callFromDart(NATIVE, "getIntentData", null).value;
        // The data is the intent in Android's intent-scheme URI form, where the string extra shows
        // as S.pagePath with the slash percent-encoded.
        assertTrue(data, data.startsWith("intent:") && data.contains("S.pagePath=%2Fmy_favourites;"));
    }

    @Test
    public void installApkHandsTheFileToThePackageInstaller() throws Exception {
        MainActivity activity = launch(null).get();
        DartExecutor dart = dart(activity);
        // An empty path is answered with the error code installApk and must leave no install
        // session behind.
        assertEquals("installApk", dart.callFromDart(NATIVE, "installApk", Map.of("apkPath", "")).errorCode);
        PackageInstaller installer = activity.getPackageManager().getPackageInstaller();
        assertTrue(installer.getAllSessions().isEmpty());

        File apk = new File(activity.getCacheDir(), "update.apk");
        // A few bytes are enough, since the test checks the hand-off to the installer, not the
        // package.
        Files.write(apk.toPath(), new byte[]{'P', 'K', 3, 4});
        DartExecutor.Reply reply = dart.callFromDart(NATIVE, "installApk", Map.of("apkPath", apk.getPath()));
        assertTrue(reply.answered);
        assertNull(reply.errorCode);
        int sessionId = installer.getAllSessions().get(0).getSessionId();
        // The installer answers the committed session by asking for the user's confirmation.
        Intent confirm = new Intent(Intent.ACTION_VIEW).setPackage("com.android.packageinstaller");
        // FLAG_NO_CREATE fetches the PendingIntent that commit received. It is found only if the
        // request code equals the session id and the intent targets StatusReceiver; otherwise
        // getBroadcast returns null.
        PendingIntent status = PendingIntent.getBroadcast(activity, sessionId,
                new Intent(activity, ApkInstaller.StatusReceiver.class), PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_MUTABLE);
        // The fill-in intent adds the extras the installer would add, which works because that
        // PendingIntent is mutable.
        status.send(activity, 0, new Intent()
                .putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_PENDING_USER_ACTION)
                .putExtra(Intent.EXTRA_INTENT, confirm));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals("com.android.packageinstaller", started.getPackage());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void deepLinkOfCreateIntentResolvesToMainActivity() throws Exception {
        MainActivity activity = launch(null).get();
        // createIntent is not public, so it is reached by reflection; renaming it or giving it
        // parameters breaks this lookup.
        Method createIntent = MainActivity.class.getDeclaredMethod("createIntent");
        createIntent.setAccessible(true);
        Intent intent = (Intent) createIntent.invoke(activity);
        assertEquals(MainActivity.class.getName(),
                activity.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
    }

    @Test
    public void plainActivityStartsWithThePluginsAndNoNativeChannel() {
        // This is a different MainActivity class: the plugins answer on it, but
        // bby_app_native_channel has no handler, so the call goes unanswered.
        DartExecutor dart = dart(Robolectric.buildActivity(io.dcloud.bby_app.MainActivity.class).setup().get());
        assertTrue(dart.callFromDart("clipboard_listener", "other", null).notImplemented);
        assertFalse(dart.callFromDart(NATIVE, "getIntentUri", null).answered);
    }
}
