/*
 * Shows a camera preview in a SurfaceView and decodes barcodes from a capture area of single
 * preview frames. The surface callback drives the camera: surfaceCreated opens it and binds the
 * holder, surfaceChanged configures it, starts preview, focus and a repeating focus timer, then
 * asks for a frame, and surfaceDestroyed releases it. Each one-shot frame is cropped, rotated and
 * decoded on a background pool. A hit is posted through CaptureHandler, which asks the
 * ScanPreviewCallback whether to stop, and a miss requests the next frame. The stopped flag is
 * checked when a frame arrives and again after decoding.
 */
package com.ixvoro.android.bscan.core.scan;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.ixvoro.android.bscan.core.decoder.BDecoder;
import com.ixvoro.android.bscan.core.decoder.DecodeResult;
import com.ixvoro.android.bscan.core.util.DL;
import com.ixvoro.android.bscan.core.util.SL;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.opencv.android.Utils;
import org.opencv.core.Mat;

public class ScanPreview extends FrameLayout implements Camera.AutoFocusCallback
        , Camera.PreviewCallback {
    /**
     * Source Mat of the latest decode, written from a decode thread.
     */
    public Mat showMat;
    private DisplayMetrics displayMetrics;
    private SurfaceView surfaceView;
    private Camera camera;
    /**
     * Written by the timer thread, camera callbacks and releaseCamera, and read in
     * requestAutoFocus to stop autoFocus calls from overlapping.
     */
    private volatile boolean focusing;
    /**
     * Read by decode threads to drop frames after stopShotPreview.
     */
    private boolean stopped;
    private boolean needPicture;

    private boolean enableFocusArea = false;
    private ScheduledExecutorService scheduler;
    /**
     * Milliseconds between focus requests, read only when the timer starts.
     */
    private int autofocusInterval = 1500;
    private Camera.Size previewSize;
    private ExecutorService decodeExecutor;
    /**
     * Capture area in screen pixels. The default is full screen width from the top, with a height
     * of half the screen width.
     */
    private int captureLeft;
    private int captureTop;
    private int captureWidth;
    private int captureHeight;
    private ScanPreviewCallback callback;

    // Handler resets previewing state
    private final CaptureHandler captureHandler;

    /**
     * 获取dip。
     */
    public static int px2dip(Context context, int pxValue) {
        // 设备密度
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to nearest, e.g. 45 px at density 3.0 gives 15.
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * 获取px。
     */
    public static int dip2px(Context context, int dpValue) {
        // 设备密度
        float scale = context.getResources().getDisplayMetrics().density;
        // For example, 20 dp at density 2.75 gives 55.5, truncated to 55.
        return (int) (dpValue * scale + 0.5f);
    }

    public ScanPreview(Context context) {
        this(context, null, 0);
    }

    public ScanPreview(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScanPreview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // A cached pool runs each frame's decode on an idle thread or a new one.
        this.decodeExecutor = Executors.newCachedThreadPool();
        // Created with the view, so messages are handled on the thread that built it, where the
        // callback and the next frame request run.
        this.captureHandler = new CaptureHandler(this);
        this.decoder = new BDecoder();
        this.displayMetrics = context.getResources().getDisplayMetrics();
        captureLeft = 0;
        captureTop = 0;
        captureWidth = displayMetrics.widthPixels;
        captureHeight = displayMetrics.widthPixels / 2;
    }

    /**
     * Only sizes with an area from 153600 to 921600 count. An exact area match with the view wins;
     * otherwise the closest area does. With a 1080x1920 view (2073600), 1280x720 is chosen among
     * in-range sizes. An empty list, or no size in range, keeps the default.
     */
    private Camera.Size chooseBestPreviewSize(List<Camera.Size> choices, Camera.Size defaultValue) {
        if (choices == null || choices.isEmpty()) {
            return defaultValue;
        }

        int minSize = 480 * 320;
        int maxSize = 1280 * 720;
        Camera.Size option = null;
        int rate = getWidth() * getHeight();
        int min = Integer.MAX_VALUE;

        for (Camera.Size c : choices) {
            int cRate = c.width * c.height;
            if (cRate < minSize || cRate > maxSize) {
                continue;
            }

            if (cRate == rate) {
                return c;
            }

            int abs = Math.abs(rate - cRate);
            if (abs < min) {
                min = abs;
                option = c;
            }
        }
        return (option != null) ? option : defaultValue;
    }

    private void configureParameters() {
        try {
            Camera.Parameters parameters = camera.getParameters();
            Camera.Size size = chooseBestPreviewSize(parameters.getSupportedPreviewSizes(), parameters.getPreviewSize());
            parameters.setPreviewSize(size.width, size.height);
            List<String> focusModes = parameters.getSupportedFocusModes();
            for (String mode : focusModes) {
                SL.d("CameraView", "focus mode: " + mode);
            }
            // Prefers auto focus, then continuous picture, then continuous video; with none of
            // these the mode is left as is.
            if (focusModes != null) {
                if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                } else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                } else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                }
            }

            SL.d("ScanPreview", "parameters.getMaxNumFocusAreas() : " + parameters.getMaxNumFocusAreas());
            if (enableFocusArea) {
                if (parameters.getMaxNumFocusAreas() > 0) {
                    List<Camera.Area> areaList = new ArrayList<>();
                    Rect rect = computeFocusRect();
                    // 1000 is the largest weight Camera.Area accepts.
                    areaList.add(new Camera.Area(rect, 1000));
                    parameters.setFocusAreas(areaList);
                }
            }

            // Any exception in this block is logged, so the preview can start with the camera's
            // current settings.
            camera.setParameters(parameters);
            // Rotates the landscape sensor image for a portrait display.
            camera.setDisplayOrientation(90);
        } catch (Exception e) {
            SL.e("ScanPreview", "configureParameters fail", e);
            try {
                // Still rotates the preview when the parameters are rejected.
                camera.setDisplayOrientation(90);
            } catch (Exception orientationError) {
                SL.e("ScanPreview", "setDisplayOrientation fail", orientationError);
            }
        }
    }

    /**
     * Maps the capture area to the camera's -1000..1000 focus space: each edge is offset from the
     * screen center, then scaled by 2000 over the screen size. On a 1080x1920 screen with top 0
     * and height 540, top is -960 → -1000 and bottom is -420 → -437. The Rect gets top, left,
     * bottom, right in its left, top, right, bottom slots.
     */
    private Rect computeFocusRect() {
        int top = captureTop - displayMetrics.heightPixels / 2;
        int left = displayMetrics.widthPixels / 2 - (captureLeft + captureWidth);
        int bottom = top + captureHeight;
        int right = left + captureWidth;
        int boundary = 2000;
        int halfBoundary = boundary / 2;
        top = top * boundary / displayMetrics.heightPixels;
        left = left * boundary / displayMetrics.widthPixels;
        bottom = bottom * boundary / displayMetrics.heightPixels;
        right = right * boundary / displayMetrics.widthPixels;

        // Clamps the edges into the -1000..1000 range.
        top = top < -halfBoundary ? -halfBoundary : top;
        left = left < -halfBoundary ? -halfBoundary : left;
        bottom = bottom > halfBoundary ? halfBoundary : bottom;
        right = right > halfBoundary ? halfBoundary : right;

        Rect rect = new Rect(top, left, bottom, right);
        DL.d("ScanPreview", "focus rect, " + rect);
        return rect;
    }

    /**
     * Stops the timer before releasing the camera so no scheduled focus runs on it. Resetting
     * focusing lets a new camera focus at once. Any exception is only logged.
     */
    private void releaseCamera() {
        try {
            if (scheduler != null) {
                scheduler.shutdownNow();
                scheduler = null;
            }
            if (camera != null) {
                camera.stopPreview();
                camera.release();
                camera = null;
            }
            focusing = false;
        } catch (Exception e) {
            SL.e("ScanPreview", "CameraView.close", e);
        }
    }

    /**
     * Synchronized with the flag check, so a timer tick and a retry from onAutoFocus can't both
     * start focus. If autoFocus throws, the flag is cleared so the next tick tries again.
     */
    private synchronized void requestAutoFocus() {
        if (!focusing) {
            try {
                focusStartTime = new Date();
                focusing = true;
                camera.autoFocus(this);
            } catch (Exception e) {
                focusing = false;
            }
        }
    }

    /**
     * Holds the view weakly so queued messages don't keep it alive. Message 1 carries a DecodeMsg
     * for a hit.
     */
    private static class CaptureHandler extends Handler {
        private final WeakReference<ScanPreview> previewRef;

        CaptureHandler(ScanPreview preview) {
            previewRef = new WeakReference<>(preview);
        }

        @Override
        public void handleMessage(Message message) {
            if (message.what == 1) {
                ScanPreview preview = previewRef.get();
                if (preview != null && preview.callback != null) {
                    boolean stop = false;
                    DecodeMsg d = (DecodeMsg) message.obj;
                    if (d != null && d.result != null) {
                        // A true return stops scanning; false, or a message with no result,
                        // requests the next frame.
                        stop = preview.callback.ondecode(d.result.zxingResult, d.bitmap);
                    }

                    if (stop) {
                        preview.stopShotPreview();
                    } else {
                        preview.requestPreviewFrame();
                    }
                } else if (preview == null) {
                    for (int i = 0; i < 10; i++) {
                        Log.e(CaptureHandler.class.getSimpleName(), "can't get weak ScanPreview");
                    }
                }
            }
        }
    }

    private void startAutoFocusTimer() {
        // Does nothing while a live scheduler exists. The first run is immediate; later runs come
        // every autofocusInterval ms. A tick during a focus is skipped by requestAutoFocus.
        if (scheduler != null && !scheduler.isShutdown() && !scheduler.isTerminated()) {
            return;
        }
        scheduler = Executors.newScheduledThreadPool(1);
        scheduler.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                requestAutoFocus();
            }
        }, 0, autofocusInterval, TimeUnit.MILLISECONDS);
    }

    private void addPreviewView() {
        ((Activity) getContext()).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        surfaceView = new SurfaceView(getContext());
        surfaceView.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // At index 0 the surface is drawn under the other children, such as an overlay.
        addView(surfaceView, 0);
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // The camera opens only when this callback reports the surface is created.
        surfaceHolder.addCallback(surfaceCallback);
    }

    private void removePreviewView() {
        ((Activity) getContext()).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        removeView(surfaceView);
        surfaceView = null;
    }

    public void openCamera() {
        // Only adds the surface; the camera opens from surfaceCreated.
        if (surfaceView == null) {
            addPreviewView();
        }
    }

    public void closeCamera() {
        if ((surfaceView != null) && (surfaceView.getParent() != null)) {
            removePreviewView();
        }
    }

    private SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceChanged(SurfaceHolder hh, int format, int width, int height) {
            try {
                // Parameters must be set before startPreview. previewSize is cleared so decodeCell
                // reads the new size. startShotPreview clears stopped and requests the first
                // frame.
                configureParameters();
                camera.startPreview();
                previewSize = null;
                requestAutoFocus();
                startAutoFocusTimer();
                startShotPreview();
            } catch (Exception e) {
                SL.e("ScanPreview", "surfaceChanged init fail", e);
            }
        }

        @Override
        public void surfaceCreated(SurfaceHolder surfaceHolder) {
            try {
                // On any failure releaseCamera clears whatever was opened; surfaceChanged then
                // fails and logs.
                camera = Camera.open();
                camera.setPreviewDisplay(surfaceHolder);
            } catch (Exception e) {
                releaseCamera();
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
            releaseCamera();
        }
    };

    /**
     * Used only to log how long a focus took.
     */
    private Date focusStartTime = new Date();

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        DL.w("ScanPreview", "onAutoFocus success:" + success + "  use time:" + (new Date().getTime() - focusStartTime.getTime()));
        focusing = false;
        // A failed focus is retried at once; after a success the next timer tick focuses again.
        if (!success) {
            requestAutoFocus();
        }
    }

    private Date lastFrameTime = new Date();
    private BDecoder decoder;

    @Override
    public void onPreviewFrame(final byte[] data, final Camera camera) {
        Date date = new Date();
        DL.w("ScanPreview", "onPreviewFrame, from last frame use:" + (date.getTime() - lastFrameTime.getTime()));
        lastFrameTime = date;
        if (stopped) {
            return;
        }
        // With no callback a further frame is requested at once, and this frame is still decoded.
        if (callback == null) {
            requestPreviewFrame();
        }
        decodeExecutor.submit(new Runnable() {
            @Override
            public void run() {
                DecodeResult decodeResult = decodeCell(camera, data, captureLeft, captureTop, captureWidth, captureHeight);
                // A stop can arrive during decoding. The result is then dropped and no new frame
                // is requested, which ends the loop.
                if (stopped) {
                    return;
                }
                showMat = decodeResult.sourceMat;
                // A hit needs non-empty text; anything else requests the next frame so the
                // one-shot loop continues.
                if (decodeResult.zxingResult != null && !TextUtils.isEmpty(decodeResult.zxingResult.getText())) {
                    DecodeMsg m = new DecodeMsg();
                    m.result = decodeResult;
                    // A bitmap is made only when asked for and a source Mat exists. RGB_565 uses 2
                    // bytes per pixel.
                    if (needPicture && decodeResult.sourceMat != null) {
                        Bitmap bitmap = Bitmap.createBitmap(decodeResult.sourceMat.width(),
                                decodeResult.sourceMat.height(), Bitmap.Config.RGB_565);
                        Utils.matToBitmap(decodeResult.sourceMat, bitmap);
                        m.bitmap = bitmap;
                    }

                    Message message = captureHandler.obtainMessage();
                    message.obj = m;
                    message.what = 1;
                    // Handed to the handler's thread, where the callback runs and stops or
                    // continues scanning.
                    captureHandler.sendMessage(message);
                } else {
                    requestPreviewFrame();
                }
            }
        });
    }

    private void requestPreviewFrame() {
        try {
            if (!stopped && camera != null) {
                // A one-shot callback delivers one frame and then unregisters, so every frame has
                // to be requested again. Errors, such as from a released camera, are logged.
                camera.setOneShotPreviewCallback(this);
            }
        } catch (Exception error) {
            SL.w("ScanPreview", "previewFrame error", error);
        }
    }

    public Camera getCamera() {
        return camera;
    }

    public void setAutofocusInterval(int autofocusInterval) {
        this.autofocusInterval = autofocusInterval;
    }

    // Crops the capture area from the luminance plane while rotating it by 90 degrees
    private static byte[] cropRotateGray(byte[] grayBuffer, int orignalWidth, int originalHeight
            , int x, int y, int width, int height) {
        byte[] result = new byte[width * height];

        for (int i = 0; i < width; ++i) {
            for (int j = 0; j < height; ++j) {
                // Output row j, column i reads source column y + j of row originalHeight - x - i -
                // 1. For a 640x480 source with x = y = 0, output (0,0) reads row 479, column 0. It
                // needs x + width ≤ originalHeight and y + height ≤ originalWidth; otherwise the
                // index error is caught in decodeCell.
                result[j * width + i] = grayBuffer[y + j + (originalHeight - x - i - 1) * orignalWidth];
            }
        }

        return result;
    }

    /**
     * Scales the screen capture area to preview pixels with axes swapped, because the preview is
     * landscape. For a 1280x720 preview on a 1080x1920 screen, the area 0, 0, 1080, 540 becomes 0,
     * 0, 720, 360.
     */
    private DecodeResult decodeCell(Camera camera, byte[] data, int left, int top, int width, int height) {
        try {
            Date date = new Date();
            // Cached after the first frame and cleared in surfaceChanged.
            if (previewSize == null) {
                previewSize = camera.getParameters().getPreviewSize();
            }

            byte[] grayData;
            left = previewSize.height * left / displayMetrics.widthPixels;
            top = previewSize.width * top / displayMetrics.heightPixels;
            width = previewSize.height * width / displayMetrics.widthPixels;
            height = previewSize.width * height / displayMetrics.heightPixels;

            grayData = cropRotateGray(data, previewSize.width, previewSize.height, left, top, width, height);
            DL.w("ScanPreview", "YUV420ToGray use time:" + (new Date().getTime() - date.getTime()));
            DecodeResult decodeResult = decoder.decode(grayData, width, height);
            SL.w("ScanPreview", "decodeCell total use time:" + (new Date().getTime() - date.getTime()));
            return decodeResult;
        } catch (Exception e) {
            SL.e("ScanPreview", "decodeCell error", e);
        }
        // A failure gives an empty result, which the caller treats as a miss when its zxingResult
        // is null.
        return new DecodeResult();
    }

    public void setCallback(ScanPreviewCallback callback) {
        this.callback = callback;
    }

    public boolean isStopped() {
        return stopped;
    }

    public void setNeedPicture(boolean needPicture) {
        this.needPicture = needPicture;
    }

    /**
     * Values are in dp and apply from the next decoded frame. The focus rect changes only when
     * configureParameters runs again.
     */
    public void setCaptureArea(int left, int top, int width, int height) {
        this.captureLeft = dip2px(getContext(), left);
        this.captureTop = dip2px(getContext(), top);
        this.captureWidth = dip2px(getContext(), width);
        this.captureHeight = dip2px(getContext(), height);
    }

    public void setCaptureAreaPx(int left, int top, int width, int height) {
        this.captureLeft = left;
        this.captureTop = top;
        this.captureWidth = width;
        this.captureHeight = height;
    }

    public void setCaptureHeight(int captureHeight) {
        this.captureHeight = dip2px(getContext(), captureHeight);
    }

    public void setCaptureTopOffset(int captureTopOffset) {
        this.captureTop = dip2px(getContext(), captureTopOffset);
    }

    public void toggle() {
        // Removing the surface leads to surfaceDestroyed and the camera release; adding it opens
        // the camera again.
        if ((surfaceView != null) && (surfaceView.getParent() != null)) {
            removePreviewView();
        } else {
            addPreviewView();
        }
    }

    public void stopShotPreview() {
        // The preview keeps running; only decoding stops. The next frame that arrives or finishes
        // decoding is dropped.
        stopped = true;
    }

    public void startShotPreview() {
        stopped = false;
        requestPreviewFrame();
    }

    public void setEnableFocusArea(boolean enableFocusArea) {
        // Read only in configureParameters, so it takes effect on the next surface change.
        this.enableFocusArea = enableFocusArea;
    }

    /**
     * Carries a result and an optional bitmap to CaptureHandler.
     */
    private class DecodeMsg {
        DecodeResult result;
        Bitmap bitmap;
    }
}
