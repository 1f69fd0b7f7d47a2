/*
 * Helpers shared by the album tests and StartApp. install puts the media provider under the media
 * authority, and add inserts one photo row with its real pixel size. listen subscribes Dart to an
 * album event channel, and await pumps the main looper until enough events have arrived.
 */
package net.telvetro.plugin.bby_smart_photo_album;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.provider.MediaStore;

import com.android.providers.media.MediaProvider;

import io.flutter.embedding.engine.dart.DartExecutor;

import org.robolectric.Robolectric;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The phone's gallery and the Dart side of the album's event channels, for the tests and the start. */
public final class Gallery {
    /**
     * Every album event channel is this prefix plus an event name, such as complete_event.
     */
    public static final String EVENTS = "net.telvetro.plugin/bby_smart_photo_album/";

    private Gallery() {}

    /** Registers the media provider stand-in as the gallery. */
    public static void install() {
        Robolectric.setupContentProvider(MediaProvider.class, "media");
    }

    public static void add(Context context, File photo, String mimeType, long dateAddedSeconds) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // Only the bounds are decoded, so no pixels are loaded; a file that cannot be decoded
        // leaves width and height at -1.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(photo.getPath(), bounds);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, photo.getPath());
        values.put(MediaStore.Images.Media.DISPLAY_NAME, photo.getName());
        values.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, photo.getParentFile().getName());
        values.put(MediaStore.Images.Media.MIME_TYPE, mimeType);
        values.put(MediaStore.Images.Media.WIDTH, bounds.outWidth);
        values.put(MediaStore.Images.Media.HEIGHT, bounds.outHeight);
        values.put(MediaStore.Images.Media.DATE_ADDED, dateAddedSeconds);
        context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /** Dart listens to the event channel; the list fills with its events. */
    public static List<Object> listen(DartExecutor dart, String event) {
        List<Object> events = new ArrayList<>();
        // The receiver is attached before listen, so events sent right after subscribing are kept.
        dart.receiveInDart(EVENTS + event, events::add);
        dart.callFromDart(EVENTS + event, "listen", null);
        return events;
    }

    /** Runs the main looper until the list holds count events, for at most five minutes. */
    public static void await(List<Object> events, int count) throws InterruptedException {
        // 6000 rounds of 50 ms come to about five minutes, and on timeout it returns quietly so
        // that the caller's asserts report the shortfall. Each sleep leaves time for work off the
        // main looper, and idle then runs what that work posted.
        for (int i = 0; events.size() < count && i < 6000; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
