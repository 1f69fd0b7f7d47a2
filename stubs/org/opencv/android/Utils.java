// Stand-in for OpenCV's Android glue (openpnp's jar has no org.opencv.android).
package org.opencv.android;

import android.graphics.Bitmap;

import org.opencv.core.CvType;
import org.opencv.core.Mat;

public final class Utils {
    private Utils() {}

    /** Puts the bitmap's ARGB pixels into mat as CV_8UC4 RGBA, premultiplied unless unPremultiplyAlpha. */
    public static void bitmapToMat(Bitmap bitmap, Mat mat, boolean unPremultiplyAlpha) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        byte[] rgba = new byte[pixels.length * 4];
        for (int i = 0; i < pixels.length; i++) {
            int alpha = pixels[i] >>> 24;
            for (int c = 0; c < 3; c++) {
                int value = (pixels[i] >> (16 - 8 * c)) & 0xff;
                rgba[4 * i + c] = (byte) (unPremultiplyAlpha ? value : value * alpha / 255);
            }
            rgba[4 * i + 3] = (byte) alpha;
        }
        mat.create(height, width, CvType.CV_8UC4);
        mat.put(0, 0, rgba);
    }
}
