// Stand-in for ML Kit's InputImage (not served here): the bitmap to look for faces in.
package com.google.mlkit.vision.common;

import android.graphics.Bitmap;

public class InputImage {
    private final Bitmap bitmap;

    private InputImage(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /** Only upright bitmaps are given, so the rotation is not kept. */
    public static InputImage fromBitmap(Bitmap bitmap, int rotationDegrees) {
        // Unlike ML Kit, no rotation value is refused.
        return new InputImage(bitmap);
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
