// Stand-in for OpenCV's Android loader (openpnp's jar has no org.opencv.android): loads openpnp's native library.
package org.opencv.android;

import android.util.Log;

public final class OpenCVLoader {
    private OpenCVLoader() {}

    /** Answers whether OpenCV's native library is loaded. */
    public static boolean initDebug() {
        try {
            nu.pattern.OpenCV.loadLocally();
            return true;
        } catch (Throwable e) {
            Log.e("OpenCVLoader", "OpenCV's native library did not load", e);
            return false;
        }
    }
}
