/*
 * Scans the device gallery for photos that show a face similar to the single face in a source
 * photo, and reports each match to a Flutter app. onMethodCall checks the arguments, finds and
 * crops the source face with ML Kit and OpenCV, and then starts a worker thread. That thread
 * queries MediaStore for recent JPEGs and, for each one, either reuses face crops stored earlier
 * through AvatarDatabaseHelper or detects, crops, saves and records new ones. Each crop is
 * compared with the source face by grayscale histogram correlation against the threshold simi.
 * Matches, progress and completion go out on three event channels, so the activity must be
 * attached before the call; instance fields carry the state of the current scan.
 */
package net.telvetro.plugin.bby_smart_photo_album;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.face.Face;
import com.google.mlkit.vision.face.FaceDetection;
import com.google.mlkit.vision.face.FaceDetector;
import com.google.mlkit.vision.face.FaceDetectorOptions;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.opencv.android.OpenCVLoader;
import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.core.MatOfFloat;
import org.opencv.core.MatOfInt;
import org.opencv.core.Point;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;

/**
 * Each evaluateFaceSimi call resets progress and imageTotal and sets sourceMat, simi and
 * startTime; the worker thread then reads those same fields while the scan runs.
 */
public class BbySmartPhotoAlbumPlugin implements FlutterPlugin, ActivityAware, MethodChannel.MethodCallHandler {

    /**
     * Set by the activity callbacks below, and needed for the content resolver, the private
     * directories and posting events to the UI thread.
     */
    Activity activity;
    /**
     * Created again on every evaluateFaceSimi call, with the activity as its context.
     */
    AvatarDatabaseHelper avatarDatabaseHelper;
    /**
     * A single ML Kit client, built in the constructor in fast mode, serves both the source photo
     * and the gallery photos.
     */
    FaceDetector detector;
    /**
     * Count of gallery photos handled so far. Each photo that reaches either branch of
     * evaluateFaceSimi adds one, and sendProgressMessageToFlutter compares it with imageTotal.
     */
    int progress = 0;
    /**
     * Number of JPEG rows the gallery query returned. It stays 0 until the query succeeds.
     */
    int imageTotal = 0;
    private EventChannel.EventSink faceEventSink;
    private EventChannel.EventSink progressEventSink;
    private EventChannel.EventSink completeEventSink;
    private MethodChannel channel;
    /**
     * The one face cropped from the source photo, read by imread and so in BGR order. Every
     * gallery crop is compared with it.
     */
    Mat sourceMat;
    /**
     * Match threshold, compared with the histogram correlation using >=; validation only rejects
     * null or negative values.
     */
    Double simi;
    /**
     * Lower bound of the scan in milliseconds. It is never below 1000, and it is divided by 1000
     * to match the DATE_ADDED seconds.
     */
    Long startTime;

    /**
     * In-memory copy of every avatar row, loaded once per scan; rows inserted during the scan are
     * not added to it.
     */
    List<Avatar> avatarList = new ArrayList<>();

    public BbySmartPhotoAlbumPlugin() {
        // initDebug loads the OpenCV native library from the app itself; the result is only
        // logged, and construction goes on either way.
        if (!OpenCVLoader.initDebug()) {
            Log.e("OpenCV", "Unable to load OpenCV!");
        } else {
            Log.d("OpenCV", "OpenCV loaded Successfully!");
        }
        FaceDetectorOptions options =
                new FaceDetectorOptions.Builder()
                        .setPerformanceMode(FaceDetectorOptions.PERFORMANCE_MODE_FAST)
                        .build();

        detector = FaceDetection.getClient(options);
    }

    @Override
    public void onAttachedToEngine(@NonNull FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
        // The method channel carries the single command; the three event channels below carry
        // every result.
        channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "bby_smart_photo_album");
        channel.setMethodCallHandler(this);
        // Each stream handler keeps the sink while Dart listens and sets it to null on cancel,
        // which is why every sender checks for null first.
        new EventChannel(flutterPluginBinding.getBinaryMessenger(), "net.telvetro.plugin/bby_smart_photo_album/face_event").setStreamHandler(
                new EventChannel.StreamHandler() {
                    @Override
                    public void onListen(Object arguments, EventChannel.EventSink events) {
                        faceEventSink = events;
                    }

                    @Override
                    public void onCancel(Object arguments) {
                        faceEventSink = null;
                    }
                }
        );

        new EventChannel(flutterPluginBinding.getBinaryMessenger(), "net.telvetro.plugin/bby_smart_photo_album/progress_event").setStreamHandler(
                new EventChannel.StreamHandler() {
                    @Override
                    public void onListen(Object arguments, EventChannel.EventSink events) {
                        progressEventSink = events;
                    }

                    @Override
                    public void onCancel(Object arguments) {
                        progressEventSink = null;
                    }
                }
        );

        new EventChannel(flutterPluginBinding.getBinaryMessenger(), "net.telvetro.plugin/bby_smart_photo_album/complete_event").setStreamHandler(
                new EventChannel.StreamHandler() {
                    @Override
                    public void onListen(Object arguments, EventChannel.EventSink events) {
                        completeEventSink = events;
                    }

                    @Override
                    public void onCancel(Object arguments) {
                        completeEventSink = null;
                    }
                }
        );
    }

    /**
     * Builds one match event; createTime is the MediaStore DATE_ADDED value in seconds, and simi
     * is the score set on the image just before this call.
     */
    private void sendFaceMessageToFlutter(FaceImage image, String avatarPath) {
        if (faceEventSink != null) {
            Map<String, Object> map = new HashMap<>();
            map.put("id", image.getId());
            map.put("createTime", image.getDateAdded());
            map.put("path", image.getImagePath());
            map.put("mimeType", image.getMimeType());
            map.put("simi", image.getSimi());
            map.put("avatarPath", avatarPath);
            // EventSink calls are posted to the UI thread because Flutter channels are called on
            // the platform main thread. A message is dropped while nobody listens, checked again
            // there since Dart may cancel before it runs.
            activity.runOnUiThread(() -> { if (faceEventSink != null) faceEventSink.success(map); });
        }
    }

    /**
     * Sends the count together with the total; once the count reaches the total, it also sends
     * completion. Example: with imageTotal 5, process 5 emits {process 5, total 5} and then the
     * complete event. That completion is only reached while a progress listener exists.
     */
    private void sendProgressMessageToFlutter(Integer process) {
        if (progressEventSink != null) {
            Map<String, Object> map = new HashMap<>();
            map.put("process", process);
            map.put("total", imageTotal);
            activity.runOnUiThread(() -> { if (progressEventSink != null) progressEventSink.success(map); });
            if (process >= imageTotal) {
                sendCompleteMessageToFlutter();
            }
        }
    }

    private void sendCompleteMessageToFlutter() {
        if (completeEventSink != null) {
            activity.runOnUiThread(() -> { if (completeEventSink != null) completeEventSink.success(true); });
        }
    }

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        // Apart from "evaluateFaceSimi", every method name ends in a complete event followed by
        // notImplemented.
        if (call.method.equals("evaluateFaceSimi")) {
            avatarDatabaseHelper = new AvatarDatabaseHelper(activity);
            // Counters are reset before validation, so even a rejected call clears the totals of
            // the previous scan.
            progress = 0;
            imageTotal = 0;
            String source = call.argument("source");
            // A missing source only answers with an error; unlike the checks after it, it sends no
            // complete event.
            if (source == null || "".equals(source)) {
                result.error("对比源图不能为空", "错误信息", new Exception(("对比源图不能为空")));
                return;
            }
            simi = call.argument("simi");
            if (simi == null || simi < 0) {
                result.error("相似度设置错误", "错误信息", new Exception("相似度设置错误"));
                sendCompleteMessageToFlutter();
                return;
            }
            Object st = call.argument("startTime");
            // String.valueOf then Long.valueOf accepts an int, a long or a numeric string from
            // Dart, and a missing value defaults to "1000". Example: 500 is raised to 1000 below
            // and becomes a lower bound of 1 second in the query.
            startTime = Long.valueOf(String.valueOf(st == null ? "1000" : st));
            if (startTime < 1000) {
                startTime = 1000L;
            }
            try {
                // Face detection on the source photo runs here, on the calling thread, before the
                // worker starts. A null list means the file is missing, could not be decoded, or
                // shows no face.
                List<Mat> mats = getFaceMatList(source);
                if (mats == null) {
                    Log.e("============error", "人脸加载失败");
                    result.error("人脸加载失败", "错误信息", new Exception("人脸加载失败"));
                    sendCompleteMessageToFlutter();
                    return;
                } else if (mats.size() != 1) {
                    Log.e("============error", "照片中检测出多张人脸");
                    result.error("照片中检测出多张人脸", "错误信息", new Exception("照片中检测出多张人脸"));
                    sendCompleteMessageToFlutter();
                    return;
                }
                sourceMat = mats.get(0);
                // Scanning runs on a worker thread and the call returns at once. Matches, progress
                // and completion arrive only through the event channels.
                // The worker thread ends once the scan does.
                ExecutorService executor = Executors.newSingleThreadExecutor();
                executor.submit(() -> {
                    try {
                        startEvaluateFaceSimi();
                    } catch (Exception e) {
                        e.printStackTrace();
                        // The call was answered when the scan began, so a failure reaches Dart as
                        // an error on the complete event, ahead of the complete event itself.
                        activity.runOnUiThread(() -> {
                            if (completeEventSink != null) completeEventSink.error(String.valueOf(e.getMessage()), "错误信息", null);
                        });
                        sendCompleteMessageToFlutter();
                    }
                });
                // shutdown accepts no further tasks but lets the one submitted scan run to its
                // end.
                executor.shutdown();
                result.success(null);

            } catch (Exception e) {
                e.printStackTrace();
                result.error(Objects.requireNonNull(e.getMessage()), "错误信息", e);
                sendCompleteMessageToFlutter();
            }
        } else {
            sendCompleteMessageToFlutter();
            result.notImplemented();
        }
    }

    /**
     * Runs on the worker thread. It collects the matching gallery rows into FaceImage objects,
     * loads the avatar cache, and then compares photo by photo. Failures to query throw
     * RuntimeException, which the task in onMethodCall turns into an error event.
     */
    private void startEvaluateFaceSimi() {
        Log.d("==========image：", "开始获取相册图片");
        Uri collection;
        // 查询指定日期范围内的图片
        collection = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

        String[] projection = new String[]{
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.WIDTH,
                MediaStore.Images.Media.HEIGHT,
                MediaStore.Images.Media.DISPLAY_NAME,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Images.Media.DATE_ADDED,
                MediaStore.Images.Media.DATE_TAKEN,
                MediaStore.Images.Media.MIME_TYPE,
                MediaStore.Images.Media.DATA
        };

        // 查询时间范围：从 startTime 到当前时间
        Date date = new Date();
        // DATE_ADDED is stored in seconds, so both ends of the range are converted from
        // milliseconds. Example: startTime 5000 gives a lower bound of 5.
        long et = date.getTime() / 1000;
        // 将开始时间转换为秒（Unix 时间戳）
        long st = startTime / 1000;
        // BETWEEN includes both ends, and only rows whose MIME type is exactly image/jpeg are
        // returned.
        String selection = MediaStore.Images.Media.DATE_ADDED + " BETWEEN ? AND ?" + " AND "+ MediaStore.Images.Media.MIME_TYPE+" = ?";
        String[] selectionArgs = new String[]{
                String.valueOf(st),
                String.valueOf(et),
                "image/jpeg"
        };

        // Newest photos first, so progress and matches arrive in that order.
        String sortOrder = MediaStore.Images.Media.DATE_ADDED + " DESC";
        Cursor cursor;
        try {
            cursor = activity.getContentResolver().query(
                    collection,
                    projection,
                    selection,
                    selectionArgs,
                    sortOrder
            );
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException("相册获取失败：" + e.getMessage());
        }

        // ContentResolver.query returns null instead of throwing in some failure cases; that case
        // is turned into the same kind of exception as the catch above.
        if (cursor == null) {
            throw new RuntimeException("相册获取失败，请检查相关权限！");
        }

        List<FaceImage> faceImages = new ArrayList<>();
        while (cursor.moveToNext()) {
            // A row that fails to read, for example through a missing column, is dropped silently
            // and does not count toward imageTotal.
            try {
                String imagePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                long id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
                long width = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.WIDTH));
                long height = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.HEIGHT));
                String bucketDisplayName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
                long dateAdded = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_ADDED));
                String mimeType = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.MIME_TYPE));
                // The content Uri built from the row id is what gets decoded later; the DATA path
                // serves only as the key for the avatar cache and as the path reported to Dart.
                Uri imageUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                FaceImage faceImage = new FaceImage();
                faceImage.setId(id);
                faceImage.setWidth(width);
                faceImage.setHeight(height);
                faceImage.setBucketDisplayName(bucketDisplayName);
                faceImage.setDateAdded(dateAdded);
                faceImage.setMimeType(mimeType);
                faceImage.setImageUri(imageUri);
                faceImage.setImagePath(imagePath);
                faceImages.add(faceImage);
            } catch (Exception ignored) {
            }
        }
        // The cursor is closed before any image work, so it is not held open for the length of the
        // scan.
        cursor.close();
        // With no photos there is no progress event, only completion.
        if (faceImages.isEmpty()) {
            Log.d("==========image：", "未获取到任何照片");
            sendCompleteMessageToFlutter();
            return;
        }
        // imageTotal is set before the first progress event, so Dart receives the right total from
        // the start.
        imageTotal = faceImages.size();
        Log.d("==========image：", "共获取到" + faceImages.size() + "张照片");
        sendProgressMessageToFlutter(0);

        getDbAllAvatar();
        evaluateFaceSimi(faceImages);
        Log.d("==========image：", "检测完成");
        sendCompleteMessageToFlutter();
    }

    /**
     * Linear search of the cached rows. An empty result means the photo has never been scanned; a
     * photo that was scanned without any face yields a list holding only "".
     */
    private List<String> getDbAvatarPathByImagePath(String imagePath) {
        List<String> list = new ArrayList<>();
        for (Avatar avatar : avatarList) {
            if (imagePath.equals(avatar.getFilePath())) {
                list.add(avatar.getAvatarPath());
            }
        }
        return list;
    }

    /**
     * Replaces avatarList with every row from the helper. moveToFirst is false on an empty table,
     * so the loop body is skipped and the list stays empty.
     */
    private void getDbAllAvatar() {
        avatarList.clear();
        Cursor cursor = avatarDatabaseHelper.getAllAvatars();
        if (cursor.moveToFirst()) {
            do {
                int id = cursor.getInt(cursor.getColumnIndexOrThrow("id"));
                String filePath = cursor.getString(cursor.getColumnIndexOrThrow("file_path"));
                String avatarPath = cursor.getString(cursor.getColumnIndexOrThrow("avatar_path"));
                String createTime = cursor.getString(cursor.getColumnIndexOrThrow("create_time"));

                Avatar avatar = new Avatar(id, filePath, avatarPath, createTime);
                avatarList.add(avatar);
            } while (cursor.moveToNext());
        }
        cursor.close();
    }


    /**
     * For each photo there are two branches. Cached crops are compared until the first match,
     * which sends one event. Otherwise faces are detected, saved and recorded, and every matching
     * face sends its own event.
     */
    private void evaluateFaceSimi(List<FaceImage> faceImages) {
        for (int i = 0; i < faceImages.size(); i++) {
            try {
                FaceImage image = faceImages.get(i);
                Log.d("FACE", image.getImagePath());
                List<String> avatarPaths = getDbAvatarPathByImagePath(image.getImagePath());
                // The cached branch counts progress here; the fresh branch counts it inside
                // evaluateFaceSimiByImagePath. Either way each photo adds one.
                if (!avatarPaths.isEmpty()) {
                    progress = progress + 1;
                    sendProgressMessageToFlutter(progress);
                    for (String avatarPath : avatarPaths) {
                        // "" is the marker stored for a photo with no usable face; skipping it
                        // keeps such photos from ever being decoded again.
                        if ("".equals(avatarPath)) {
                            continue;
                        }
                        // imread returns an empty Mat for a missing file, and the colour
                        // conversion then throws an OpenCV exception, which the catch below
                        // handles.
                        Mat faceMat = Imgcodecs.imread(avatarPath);
                        double sim = evaluateFaceSimiByMat(faceMat);
                        Log.e("============", "人脸相似度：" + sim);
                        if (sim >= simi) {
                            image.setSimi(sim);
                            sendFaceMessageToFlutter(image, avatarPath);
                            break;
                        }
                    }
                } else {
                    // A fresh scan stores one row per saved crop. When no crop was saved,
                    // including when the bitmap could not be loaded, a single "" row is stored, so
                    // later scans take the cached branch for that photo.
                    List<String> paths = evaluateFaceSimiByImagePath(image);
                    if (paths != null && !paths.isEmpty()) {
                        for (String path : paths) {
                            avatarDatabaseHelper.insertAvatar(image.getImagePath(), path);
                        }
                    } else {
                        avatarDatabaseHelper.insertAvatar(image.getImagePath(), "");
                    }
                }
            } catch (IOException | RuntimeException e) {
                // One photo that fails, such as one whose stored crop is gone, is skipped and the
                // scan goes on.
                e.printStackTrace();
            }
        }
    }


    /**
     * Used only for the source photo. A missing file is logged and gives null; otherwise
     * decodeFile gives null for data it cannot decode.
     */
    private Bitmap getBitmapByImagePath(String imagePath) {
        File file = new File(imagePath);
        if (!file.exists()) {
            Log.e("============error", "文件不存在：" + imagePath);
            return null;
        }
        return BitmapFactory.decodeFile(imagePath);
    }

    /**
     * Decodes a gallery photo from its content Uri at a reduced size chosen from the MediaStore
     * width and height. It returns null on any failure or when the decoded size is out of range.
     */
    private Bitmap getBitmapByImage(FaceImage image) {
        if (image == null) return null;
        long width = image.getWidth();
        long height = image.getHeight();
        Uri imageUri = image.getImageUri();
        if (imageUri == null) return null;

        // 过滤掉尺寸异常的图片
        if (width > 60000 || height > 60000) {
            // 跳过此图片
            return null;
        }

        // The sample size follows the larger side. Example: 5000x3000 exceeds 4096, so it decodes
        // at a factor of 4, about 1250x750. Sizes of 0, when MediaStore has none, fall through to
        // 1.
        BitmapFactory.Options options = new BitmapFactory.Options();
        // 加载图片的尺寸过大时进行适当的压缩处理
        if (width > 20000 || height > 20000) {
            options.inSampleSize = 16; // 进行更高比例的压缩以避免过大的图片
        } else if (width > 10000 || height > 10000) {
            options.inSampleSize = 8; // 大图进行8倍压缩
        } else if (width > 4096 || height > 4096) {
            options.inSampleSize = 4; // 大图进行4倍压缩
        } else if (width > 2048 || height > 2048) {
            options.inSampleSize = 2; // 大图进行2倍压缩
        } else {
            options.inSampleSize = 1; // 图片尺寸在安全范围内，不进行压缩
        }
        InputStream inputStream;
        try {
            inputStream = activity.getContentResolver().openInputStream(imageUri);
        } catch (
                FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        if (inputStream == null) {
            return null;
        }

        // The stream is read once and closed right after decoding, whether or not decoding
        // succeeded.
        Bitmap bitmap = BitmapFactory.decodeStream(inputStream, new Rect(-1, -1, -1, -1), options);
        try {
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (bitmap == null) {
            return null;
        }
        // Bounds on the decoded size: either side above 10000 or below 100 is rejected. Example: a
        // 180x90 photo at factor 1 gives null and later becomes a "" row.
        if (bitmap.getWidth() > 10000 || bitmap.getHeight() > 10000) {
            return null;
        } else if (bitmap.getWidth() < 100 || bitmap.getHeight() < 100) {
            return null;
        } else {
            return bitmap;
        }
    }

    /**
     * The last argument keeps the alpha channel as it is, and the Mat comes back in RGBA channel
     * order.
     */
    private Mat bitmap2Mat(Bitmap bitmap) {
        Mat mat = new Mat();
        Utils.bitmapToMat(bitmap, mat, true);
        return mat;
    }

    /**
     * Rotation 0 makes ML Kit report boxes in the coordinates of the bitmap as decoded, the same
     * coordinates the crop uses.
     */
    private InputImage bitmap2InputImage(Bitmap bitmap) {
        return InputImage.fromBitmap(bitmap, 0);
    }

    private List<Face> getFaceList(InputImage image) {
        // Blocks the calling thread until the detector task finishes; if the task failed,
        // getResult throws, and the scan loop's catch handles that.
        Task<List<Face>> result = detector.process(image);
        while (!result.isComplete()) {
            // 等待异步任务完成
        }
        return result.getResult();
    }

    private void saveBitmapToFile(Bitmap bitmap, String fileName) {
        // 保存 Bitmap 到一个文件
        File directory = activity.getDir("images", Context.MODE_PRIVATE);
        File file = new File(directory, fileName);

        try (FileOutputStream fos = new FileOutputStream(file)) {
            // 将 Bitmap 压缩为 JPEG 格式，质量为 100
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);

            // 刷新缓冲区，确保所有数据写入文件
            fos.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts progress before decoding, so photos that fail to decode or show no face still move
     * the bar. It returns the saved crop paths, or null when there is nothing to save.
     */
    private List<String> evaluateFaceSimiByImagePath(FaceImage image) throws IOException {
        progress = progress + 1;
        sendProgressMessageToFlutter(progress);
        Bitmap bitmap = getBitmapByImage(image);
        if (bitmap == null) {
            Log.d("FACE", "bitmap异常");
            return null;
        }
        String imagePath = image.getImagePath();
        String fileName = "";
        // 检查当前字符串是否为空字符串
        if (!"".equals(imagePath)) {
            // 根据 '/' 分割字符串
            String[] tokens = imagePath.split("/");
            // 获取最后一个部分
            fileName = tokens[tokens.length - 1];
        }
        List<Face> faces = getFaceList(bitmap2InputImage(bitmap));

        if (faces == null || faces.isEmpty()) {
            Log.d("FACE", "未检测到人脸");
            bitmap.recycle();
            return null;
        }
        Log.d("FACE", "检测到" + faces.size() + "张人脸");
        Mat imgMat = bitmap2Mat(bitmap);

        List<String> resultList = new ArrayList<>();
        for (Face face : faces) {
            Rect bounds = face.getBoundingBox();
            // ML Kit boxes can reach past the image; these are skipped here, whereas the source
            // crop is clipped instead.
            if (bounds.left < 0 || bounds.top < 0 ||
                    bounds.left >= imgMat.width() || bounds.top >= imgMat.height() ||
                    bounds.left + bounds.width() > imgMat.width() ||
                    bounds.top + bounds.height() > imgMat.height()) {
                Log.d("FACE", "Rect异常");
                continue;
            }
            org.opencv.core.Rect rect = new org.opencv.core.Rect(bounds.left, bounds.top, bounds.width(), bounds.height());
            Mat faceArea = new Mat(imgMat, rect);
            String destination = activity.getDir("avatar", Context.MODE_PRIVATE).getAbsolutePath() + "/" + (new Date()).getTime() + "_" + fileName;
            // Converts the RGBA crop to three-channel BGR, the order imread gives, so that saved
            // crops, cached crops and sourceMat all reach BGR2GRAY the same way.
            Imgproc.cvtColor(faceArea, faceArea, Imgproc.COLOR_RGB2BGR);
            Imgcodecs.imwrite(destination, faceArea);
            // Every in-bounds face is saved and returned whether or not it matches, so later scans
            // can compare it with a different source.
            resultList.add(destination);
            double sim = evaluateFaceSimiByMat(faceArea);
            Log.e("============", "人脸相似度：" + sim);
            if (sim >= simi) {
                image.setSimi(sim);
                sendFaceMessageToFlutter(image, destination);
            }
        }
        // The bitmap is freed only on the paths that reach detection; the early return for no
        // faces frees it as well.
        bitmap.recycle();
        faces.clear();
        return resultList;
    }

    private double evaluateFaceSimiByMat(Mat faceArea) {
        return compareFaceSimi(sourceMat, faceArea);
    }

    /**
     * Both images are turned to grayscale before the histograms are compared, so colour plays no
     * part in the score.
     */
    private double compareFaceSimi(Mat picMat1, Mat picMat2) {
        return compareMatSimi(getCvtColorMat(picMat1), getCvtColorMat(picMat2));
    }

    /**
     * 返回彩色照片中的所有人脸图片 Mat对象
     */
    private List<Mat> getFaceMatList(String picPath) {
        List<org.opencv.core.Rect> faces = getFaceRectList(picPath);
        // null covers a missing or undecodable file as well as a photo with no face.
        if (faces == null) return null;
        // Read unrotated, as the bitmap that the boxes were found in; a box reaching past the edges
        // is cut to the image.
        Mat imgMat = Imgcodecs.imread(picPath, Imgcodecs.IMREAD_COLOR | Imgcodecs.IMREAD_IGNORE_ORIENTATION);
        List<Mat> facePicList = new ArrayList<>();
        for (org.opencv.core.Rect rect : faces) {
            // Clips each box to the image. Example: x -10 and width 100 on an 80-wide image give a
            // crop from column 0 up to 80.
            facePicList.add(new Mat(imgMat, new org.opencv.core.Rect(
                    new Point(Math.max(rect.x, 0), Math.max(rect.y, 0)),
                    new Point(Math.min(rect.x + rect.width, imgMat.cols()), Math.min(rect.y + rect.height, imgMat.rows())))));
        }
        return facePicList;
    }

    private List<org.opencv.core.Rect> getFaceRectList(String picPath) {
        // 通过图片路径获取bitmap
        Bitmap bitmap = getBitmapByImagePath(picPath);
        if (bitmap == null) return null;
        // 将bitmap转换为inputImage
        InputImage image = bitmap2InputImage(bitmap);
        // 获取图片中的所有人脸
        List<Face> faces = getFaceList(image);
        // Only the boxes are needed after detection, so the bitmap is freed before they are
        // converted.
        bitmap.recycle();
        if (faces == null || faces.isEmpty()) {
            return null;
        }
        return faceList2RectList(faces);
    }

    /**
     * Copies each ML Kit box (left, top, width, height) into an OpenCV Rect with the same values.
     */
    private List<org.opencv.core.Rect> faceList2RectList(List<Face> faces) {
        if (faces == null || faces.isEmpty()) {
            return null;
        }
        List<org.opencv.core.Rect> list = new ArrayList<>();
        for (Face face : faces) {
            Rect rect = face.getBoundingBox();
            list.add(new org.opencv.core.Rect(rect.left, rect.top, rect.width(), rect.height()));
        }
        return list;
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPlugin.FlutterPluginBinding binding) {
        // Only the method handler is detached; the event channels are not unregistered here.
        channel.setMethodCallHandler(null);
    }

    /**
     * Expects a BGR Mat with three or four channels and returns a new single-channel Mat, leaving
     * the input unchanged.
     */
    private Mat getCvtColorMat(Mat mat) {
        Mat grayMat = new Mat();
        Imgproc.cvtColor(mat, grayMat, Imgproc.COLOR_BGR2GRAY);
        return grayMat;
    }

    /**
     * 比较两张图相似度
     */
    public double compareMatSimi(Mat mat1, Mat mat2) {
        Mat hist1 = new Mat();
        Mat hist2 = new Mat();
        MatOfFloat ranges = new MatOfFloat(0f, 256f);
        // 4096 bins over the range 0 to 256 on channel 0, with no mask. With bins that fine, each
        // grey level falls into a bin of its own.
        MatOfInt histSize = new MatOfInt(64 * 64);
        Imgproc.calcHist(Collections.singletonList(mat1), new MatOfInt(0), new Mat(), hist1, histSize, ranges);
        Imgproc.calcHist(Collections.singletonList(mat2), new MatOfInt(0), new Mat(), hist2, histSize, ranges);

        // Correlation of the two histograms lies between -1 and 1, and 1 means the same shape.
        // Scaling a histogram leaves correlation unchanged, so crops of different sizes compare
        // fairly. Because simi is at least 0, a negative score never matches.
        return Imgproc.compareHist(hist1, hist2, Imgproc.CV_COMP_CORREL);
    }

    @Override
    public void onAttachedToActivity(@NonNull ActivityPluginBinding binding) {
        // Stores the activity that every later call needs.
        activity = binding.getActivity();
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {

    }

    @Override
    public void onReattachedToActivityForConfigChanges(@NonNull ActivityPluginBinding binding) {
        // Takes the new activity after a configuration change; the detach callbacks leave the old
        // reference in place until then.
        activity = binding.getActivity();
    }

    @Override
    public void onDetachedFromActivity() {

    }
}
