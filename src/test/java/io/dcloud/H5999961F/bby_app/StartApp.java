/*
 * Steered by system properties rather than assertions, it launches MainActivity and prints each
 * native-channel message. Given a gallery, it also runs one face search and prints the matches.
 * The media provider is installed before launch and the event receivers before the search, so
 * nothing is missed.
 */
package io.dcloud.H5999961F.bby_app;

import android.content.Intent;

import io.flutter.embedding.engine.dart.DartExecutor;

import net.telvetro.plugin.bby_smart_photo_album.Gallery;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * The app's start (README): launches MainActivity in Robolectric, the Android host here, with the
 * launching intent's pagePath from -DpagePath, and prints what reaches the Dart side. With
 * -Dgallery=FOLDER and -Dsource=PHOTO the folder's JPEGs are the gallery, and the smart photo album
 * looks in it for the source photo's face (-Dsimi, 0.8 unless given).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        String gallery = System.getProperty("gallery");
        if (gallery != null) {
            Gallery.install();
        }
        Intent intent = new Intent();
        if (System.getProperty("pagePath") != null) {
            intent.putExtra("pagePath", System.getProperty("pagePath"));
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        DartExecutor dart = activity.getFlutterEngine().getDartExecutor();
        dart.receiveInDart("bby_app_native_channel", message -> System.out.println("Dart got: " + message));
        if (gallery == null) {
            return;
        }
        int photos = 0;
        for (File photo : new File(gallery).listFiles()) {
            // Lowercasing first makes the match case-free: IMG.JPG and a.jpeg pass, a.png does
            // not.
            if (photo.getName().toLowerCase().matches(".*\\.jpe?g")) {
                // lastModified is in milliseconds while DATE_ADDED takes seconds, so 12_345 ms
                // becomes 12.
                Gallery.add(activity, photo, "image/jpeg", photo.lastModified() / 1000);
                photos++;
            }
        }
        List<Object> faces = Gallery.listen(dart, "face_event");
        List<Object> complete = Gallery.listen(dart, "complete_event");
        Gallery.listen(dart, "progress_event");
        // A missing -Dsource sends an empty source, which the album refuses with an error code.
        DartExecutor.Reply reply = dart.callFromDart("bby_smart_photo_album", "evaluateFaceSimi", Map.of(
                "source", System.getProperty("source", ""),
                "simi", Double.parseDouble(System.getProperty("simi", "0.8")),
                "startTime", 0));
        if (reply.errorCode != null) {
            System.out.println("Dart got the error: " + reply.errorCode);
            return;
        }
        // Waits for two completion events when photos were added and one when none were. Since
        // await returns after about five minutes anyway, the printed list can be incomplete.
        Gallery.await(complete, photos > 0 ? 2 : 1);
        System.out.println("Dart got " + faces.size() + " matching face(s) in " + photos + " photo(s):");
        faces.forEach(face -> System.out.println("  " + face));
    }
}
