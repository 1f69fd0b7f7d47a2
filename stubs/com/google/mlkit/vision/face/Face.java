// Stand-in for ML Kit's Face (not served here): a face's region in the bitmap's pixels.
package com.google.mlkit.vision.face;

import android.graphics.Rect;

public class Face {
    private final Rect boundingBox;

    Face(Rect boundingBox) {
        this.boundingBox = boundingBox;
    }

    public Rect getBoundingBox() {
        return boundingBox;
    }
}
