// Stand-in for Flutter's io.flutter.Log (Flutter's embedding is not served here): hands on to android.util.Log.
package io.flutter;

public final class Log {
    private Log() {}

    public static void d(String tag, String message) {
        android.util.Log.d(tag, message);
    }

    public static void e(String tag, String message, Throwable throwable) {
        android.util.Log.e(tag, message, throwable);
    }
}
