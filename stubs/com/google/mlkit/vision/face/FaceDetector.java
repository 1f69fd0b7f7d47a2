// Stand-in for ML Kit's face detector (not served here): hands detection on to OpenCV's
// CascadeClassifier with the frontal-face cascade of Debian's opencv-data package.
package com.google.mlkit.vision.face;

import android.graphics.Rect;

import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.common.InputImage;

import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.core.MatOfRect;
import org.opencv.imgproc.Imgproc;
import org.opencv.objdetect.CascadeClassifier;

import java.util.ArrayList;
import java.util.List;

public class FaceDetector {
    private static final String CASCADE = "/usr/share/opencv4/haarcascades/haarcascade_frontalface_default.xml";

    private final CascadeClassifier classifier = new CascadeClassifier(CASCADE);

    FaceDetector() {}

    /** One Face per region found, in a completed Task. */
    public Task<List<Face>> process(InputImage image) {
        // Detection runs on the calling thread, and the Task is already complete when returned,
        // whereas ML Kit detects in the background and completes its Task later.
        Mat rgba = new Mat();
        Utils.bitmapToMat(image.getBitmap(), rgba, true);
        Mat gray = new Mat();
        Imgproc.cvtColor(rgba, gray, Imgproc.COLOR_RGBA2GRAY);
        MatOfRect found = new MatOfRect();
        classifier.detectMultiScale(gray, found);
        List<Face> faces = new ArrayList<>();
        for (org.opencv.core.Rect r : found.toArray()) {
            faces.add(new Face(new Rect(r.x, r.y, r.x + r.width, r.y + r.height)));
        }
        return new Task<>(faces);
    }
}
