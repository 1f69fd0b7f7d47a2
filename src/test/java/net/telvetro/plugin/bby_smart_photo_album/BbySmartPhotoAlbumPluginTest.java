/*
 * Exercises the album's evaluateFaceSimi call end to end with fixture photos in the media
 * provider. The call answers at once with null, and the scan reports only through the progress,
 * face and complete lists that Gallery.listen fills. Tests therefore wait on the complete list
 * before asserting.
 */
package net.telvetro.plugin.bby_smart_photo_album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import io.dcloud.H5999961F.bby_app.MainActivity;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.EventChannel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class BbySmartPhotoAlbumPluginTest {
    private MainActivity activity;
    private DartExecutor dart;
    private List<Object> progress;
    private List<Object> faces;
    private List<Object> complete;

    @Before
    public void start() {
        // The provider goes in before the activity is built and the three receivers before any
        // search, so no event is lost.
        Gallery.install();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        dart = activity.getFlutterEngine().getDartExecutor();
        progress = Gallery.listen(dart, "progress_event");
        faces = Gallery.listen(dart, "face_event");
        complete = Gallery.listen(dart, "complete_event");
    }

    /**
     * Copies a classpath fixture into the cache dir, because the plugin and the gallery work with
     * file paths.
     */
    private File fixture(String name) throws Exception {
        File file = new File(activity.getCacheDir(), name);
        try (InputStream in = getClass().getResourceAsStream("/fixtures/" + name)) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return file;
    }

    private DartExecutor.Reply evaluate(String source, double simi) {
        return dart.callFromDart("bby_smart_photo_album", "evaluateFaceSimi",
                Map.of("source", source, "simi", simi, "startTime", System.currentTimeMillis() - 60_000));
    }

    @Test
    public void reportsTheGalleryPhotoWithTheSourceFaceThenFindsItThroughTheAvatarTable() throws Exception {
        long now = System.currentTimeMillis() / 1000;
        File face = fixture("face.jpg");
        Gallery.add(activity, face, "image/jpeg", now);
        Gallery.add(activity, fixture("no-face.jpg"), "image/jpeg", now);
        Gallery.add(activity, fixture("two-faces.jpg"), "image/png", now);
        // Only two rows are scanned. The PNG-typed row is left out by its type, and this row is
        // left out because it was added an hour, not under a minute, before the search.
        Gallery.add(activity, face, "image/jpeg", now - 3600);

        DartExecutor.Reply reply = evaluate(face.getPath(), 0.9);
        assertTrue(reply.answered);
        assertNull(reply.errorCode);
        assertNull(reply.value);
        Gallery.await(complete, 2);
        // The process counts are 0, 1 and 2 with total 2, one more event than there are photos.
        assertEquals(3, progress.size());
        for (int i = 0; i < 3; i++) {
            assertEquals(Map.of("process", i, "total", 2), progress.get(i));
        }
        assertEquals(1, faces.size());
        Map<?, ?> found = (Map<?, ?>) faces.get(0);
        assertEquals(face.getPath(), found.get("path"));
        assertTrue((Double) found.get("simi") >= 0.9);
        String avatarPath = (String) found.get("avatarPath");
        assertTrue(new File(avatarPath).exists());

        // The lists are live, so they are cleared before the second run. That run must report the
        // same crop path, found through the avatar table rather than cut again.
        faces.clear();
        complete.clear();
        evaluate(face.getPath(), 0.9);
        Gallery.await(complete, 2);
        assertEquals(1, faces.size());
        assertEquals(avatarPath, ((Map<?, ?>) faces.get(0)).get("avatarPath"));
    }

    @Test
    public void aPhotoWhoseCropIsGoneIsSkippedAndTheScanGoesOn() throws Exception {
        long now = System.currentTimeMillis() / 1000;
        File face = fixture("face.jpg");
        File copy = new File(activity.getCacheDir(), "copy.jpg");
        Files.copy(face.toPath(), copy.toPath());
        // Ten seconds back is inside the one-minute window, so both photos are scanned and both
        // match.
        Gallery.add(activity, copy, "image/jpeg", now - 10);
        Gallery.add(activity, face, "image/jpeg", now);
        evaluate(face.getPath(), 0.9);
        Gallery.await(complete, 2);
        assertEquals(2, faces.size());
        for (Object found : faces) {
            if (face.getPath().equals(((Map<?, ?>) found).get("path"))) {
                assertTrue(new File((String) ((Map<?, ?>) found).get("avatarPath")).delete());
            }
        }

        faces.clear();
        complete.clear();
        // With face.jpg's crop deleted, its photo is skipped without an error and only the copy is
        // reported: two faces before, one after.
        DartExecutor.Reply reply = evaluate(face.getPath(), 0.9);
        Gallery.await(complete, 2);
        assertNull(reply.errorCode);
        assertEquals(1, faces.size());
        assertEquals(copy.getPath(), ((Map<?, ?>) faces.get(0)).get("path"));
    }

    @Test
    public void aScanThatFailsAfterTheAnswerEndsWithAnErrorEvent() throws Exception {
        // Registering null under media makes the gallery query fail after the call has already
        // answered.
        ShadowContentResolver.registerProviderInternal("media", null);
        DartExecutor.Reply reply = evaluate(fixture("face.jpg").getPath(), 0.9);
        Gallery.await(complete, 2);
        assertNull(reply.errorCode);
        assertTrue(reply.answered);
        // Such a failure arrives as an EventChannel.Error whose code is the plugin's message,
        // compared verbatim, followed by the usual true.
        assertEquals("相册获取失败，请检查相关权限！", ((EventChannel.Error) complete.get(0)).code);
        assertEquals(true, complete.get(1));
    }

    @Test
    public void aSourcePhotoTurnedByItsExifTagStillGivesItsFace() throws Exception {
        File face = fixture("face.jpg");
        Gallery.add(activity, face, "image/jpeg", System.currentTimeMillis() / 1000);
        // An Exif block whose orientation tag (6) asks viewers to turn the photo a quarter turn.
        byte[] exif = {(byte) 0xFF, (byte) 0xE1, 0, 34, 'E', 'x', 'i', 'f', 0, 0, 'M', 'M', 0, 42, 0, 0, 0, 8,
                0, 1, 1, 0x12, 0, 3, 0, 0, 0, 1, 0, 6, 0, 0, 0, 0, 0, 0};
        byte[] jpeg = Files.readAllBytes(face.toPath());
        ByteArrayOutputStream turned = new ByteArrayOutputStream();
        // The block goes right after the two-byte start-of-image marker, where a JPEG's APP1
        // segment may sit.
        turned.write(jpeg, 0, 2);
        turned.write(exif);
        turned.write(jpeg, 2, jpeg.length - 2);
        File source = new File(activity.getCacheDir(), "turned.jpg");
        Files.write(source.toPath(), turned.toByteArray());

        DartExecutor.Reply reply = evaluate(source.getPath(), 0.9);
        assertNull(reply.errorCode);
        Gallery.await(complete, 2);
        // One match shows that the source's face was still found and compared after the turn its
        // tag asks for.
        assertEquals(1, faces.size());
    }

    @Test
    public void refusesASourceWithoutExactlyOneFaceAndABadSimi() throws Exception {
        String face = fixture("face.jpg").getPath();
        // Each refusal comes back as the reply's error code: an empty source, a negative
        // similarity, a source with no face and one with several faces.
        assertEquals("对比源图不能为空", evaluate("", 0.5).errorCode);
        assertEquals("相似度设置错误", evaluate(face, -0.5).errorCode);
        assertEquals("人脸加载失败", evaluate(fixture("no-face.jpg").getPath(), 0.5).errorCode);
        assertEquals("照片中检测出多张人脸", evaluate(fixture("two-faces.jpg").getPath(), 0.5).errorCode);
    }
}
