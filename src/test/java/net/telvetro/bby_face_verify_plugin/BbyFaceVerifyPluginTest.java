/*
 * Checks the answers to the face verify plugin's start call, which come back as a JSON string with
 * success, code and reason fields. The cases are a refusal by the licence check, a missing
 * parameter named in the reason, and an engine with no activity. The first two go through a
 * freshly launched MainActivity; the last builds a bare engine and registers the plugins itself.
 */
package net.telvetro.bby_face_verify_plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import io.dcloud.H5999961F.bby_app.MainActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugins.GeneratedPluginRegistrant;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class BbyFaceVerifyPluginTest {
    private static final String CHANNEL = "bby_face_verify_plugin";

    /**
     * Holds all eight parameters with distinct values, so a test can drop one key and see only
     * that one reported.
     */
    private static Map<String, Object> arguments() {
        Map<String, Object> arguments = new HashMap<>();
        for (String key : new String[]{"faceId", "agreementNo", "openApiAppId", "openApiAppVersion",
                "openApiUserId", "openApiSign", "keyLicence", "openApiNonce"}) {
            arguments.put(key, key + "-value");
        }
        return arguments;
    }

    /**
     * The reply's value must be a String, or the cast throws before any JSON is read.
     */
    private static JSONObject start(DartExecutor dart, Map<String, Object> arguments) throws Exception {
        return new JSONObject((String) dart.callFromDart(CHANNEL, "start", arguments).value);
    }

    private static DartExecutor appDart() {
        return Robolectric.buildActivity(MainActivity.class).setup().get().getFlutterEngine().getDartExecutor();
    }

    @Test
    public void startIsRefusedByTheLicenceCheckAndReleasesTheSdk() throws Exception {
        JSONObject answer = start(appDart(), arguments());
        assertFalse(answer.getBoolean("success"));
        assertEquals("LICENCE_REFUSED", answer.getString("code"));
        assertEquals("stand-in", answer.getString("domain"));
        // The last log under WbCloudFaceVerifySdk must be release, so the SDK is released even
        // when start is refused.
        List<ShadowLog.LogItem> sdkLog = ShadowLog.getLogsForTag("WbCloudFaceVerifySdk");
        assertEquals("release", sdkLog.get(sdkLog.size() - 1).msg);
    }

    @Test
    public void startWithoutFaceIdIsRefusedByName() throws Exception {
        Map<String, Object> arguments = arguments();
        arguments.remove("faceId");
        JSONObject answer = start(appDart(), arguments);
        assertEquals("PARAM_MISSING", answer.getString("code"));
        assertEquals("faceId is missing", answer.getString("reason"));
    }

    @Test
    public void startWithoutAnActivityAnswersCodeZero() throws Exception {
        // No activity exists here, only the application context; registerWith adds the plugins as
        // the app would.
        FlutterEngine engine = new FlutterEngine(RuntimeEnvironment.getApplication());
        GeneratedPluginRegistrant.registerWith(engine);
        JSONObject answer = start(engine.getDartExecutor(), arguments());
        assertFalse(answer.getBoolean("success"));
        assertEquals("0", answer.getString("code"));
        assertEquals("initSdk needs an activity", answer.getString("reason"));
    }
}
