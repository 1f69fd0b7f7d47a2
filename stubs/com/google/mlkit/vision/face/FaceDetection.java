// Stand-in for ML Kit's FaceDetection (not served here): its detector hands on to OpenCV.
package com.google.mlkit.vision.face;

public final class FaceDetection {
    private FaceDetection() {}

    public static FaceDetector getClient(FaceDetectorOptions options) {
        // The options are ignored in this stub, unlike ML Kit, whose detector follows them.
        return new FaceDetector();
    }
}
