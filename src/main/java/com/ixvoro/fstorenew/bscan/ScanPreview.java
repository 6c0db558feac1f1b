/*
 * Shows a camera preview in a SurfaceView child and decodes barcodes from a chosen rectangle of
 * the portrait screen. The surface callback opens the camera on creation. On each change it
 * configures the camera and starts preview, a 1.5-second auto-focus timer and frame requests; on
 * destruction it releases them. Each one-shot preview frame goes to a worker thread that rotates
 * and crops its luminance plane to the capture rectangle and runs BDecoder. Text results pass
 * through CaptureHandler to the ScanPreviewCallback, whose return value either pauses decoding or
 * requests the next frame.
 */
package com.ixvoro.fstorenew.bscan;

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
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.ixvoro.android.bscan.core.decoder.BDecoder;
import com.ixvoro.android.bscan.core.decoder.DecodeResult;
import com.ixvoro.android.bscan.core.scan.ScanPreviewCallback;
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

public class ScanPreview extends FrameLayout implements Camera.AutoFocusCallback, Camera.PreviewCallback {

    /**
     * Created in the constructor with the constructing thread's Looper, so ScanPreviewCallback
     * runs on that thread rather than on a decode worker.
     */
    private final CaptureHandler handler;

    /**
     * Size of the frames being decoded; decodeFrame fills it on first use, and surfaceChanged
     * nulls it after configureCamera so a newly chosen size is read again.
     */
    private Camera.Size previewSize;
    private Camera camera;
    private SurfaceView surfaceView;

    private DisplayMetrics displayMetrics;
    /**
     * Capture rectangle in screen pixels of the portrait view; decodeFrame reads it on a worker
     * for every frame, while calculateFocusRect reads it only when the camera is configured.
     */
    private int captureLeft;
    private int captureTop;
    private int captureWidth;
    private int captureHeight;

    private boolean enableFocusArea = false;

    public void setNeedPicture(boolean needPicture) {
        this.needPicture = needPicture;
    }

    public void setEnableFocusArea(boolean enableFocusArea) {
        this.enableFocusArea = enableFocusArea;
    }

    public void setCaptureArea(int captureLeft, int captureTop, int captureWidth, int captureHeight) {
        this.captureLeft = dpToPx(getContext(), captureLeft);
        this.captureTop = dpToPx(getContext(), captureTop);
        this.captureWidth = dpToPx(getContext(), captureWidth);
        this.captureHeight = dpToPx(getContext(), captureHeight);
    }

    public void setCaptureAreaPx(int captureLeft, int captureTop, int captureWidth, int captureHeight) {
        this.captureLeft = captureLeft;
        this.captureTop = captureTop;
        this.captureWidth = captureWidth;
        this.captureHeight = captureHeight;
    }

    public void setCaptureTopOffset(int captureTopOffset) {
        this.captureTop = dpToPx(getContext(), captureTopOffset);
    }

    public void setCaptureHeight(int captureHeight) {
        this.captureHeight = dpToPx(getContext(), captureHeight);
    }

    /**
     * Rounds to the nearest pixel for non-negative dp by adding 0.5 before truncating: 33 dp at
     * density 2.75 is 90.75, plus 0.5 gives 91.25, so 91.
     */
    private static int dpToPx(Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) ((dp * density) + 0.5f);
    }

    public ScanPreview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        handler = new CaptureHandler(this);
        displayMetrics = context.getResources().getDisplayMetrics();
        // The default area starts at the top-left, spans the full screen width and is half that
        // width tall: a 1080-pixel-wide screen gives 1080x540.
        captureLeft = 0;
        captureTop = 0;
        captureWidth = displayMetrics.widthPixels;
        captureHeight = displayMetrics.widthPixels / 2;
    }

    public ScanPreview(Context context) {
        this(context, null);
    }

    public ScanPreview(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void showSurface() {
        if (surfaceView == null) {
            addSurface();
        }
    }

    public void hideSurface() {
        if (surfaceView != null && surfaceView.getParent() != null) {
            removeSurface();
        }
    }

    public void toggleSurface() {
        if (surfaceView != null && surfaceView.getParent() != null) {
            removeSurface();
        } else {
            addSurface();
        }
    }

    /**
     * Requires the context to be an Activity, or the cast fails; removing the SurfaceView destroys
     * its surface, whose callback then releases the camera.
     */
    private void removeSurface() {
        ((Activity) getContext()).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        removeView(surfaceView);
        surfaceView = null;
    }

    private void addSurface() {
        ((Activity) getContext()).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        surfaceView = new SurfaceView(getContext());
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        surfaceView.setLayoutParams(params);

        addView(surfaceView, 0);

        SurfaceHolder holder = surfaceView.getHolder();
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        //设置Surface生命周期回调
        holder.addCallback(surfaceCallback);
    }

    // 用于接收android发送过来的状态回调
    private SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            try {
                // Camera.open returns the first back-facing camera, or null when there is none;
                // any failure here, including that null, goes to releaseCamera.
                camera = Camera.open();
                //设置用于显示拍照影像的SurfaceHolder对象
                camera.setPreviewDisplay(holder);
            } catch (Exception e) {
                releaseCamera();
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            // The size is set in configureCamera before startPreview, and previewSize is cleared
            // afterwards so decodeFrame reads the chosen size. Focus and frame requests start only
            // once preview runs. If the camera never opened, startPreview throws here and nothing
            // after it runs.
            try {
                configureCamera();
                camera.startPreview();
                previewSize = null;
                requestAutoFocus();
                startFocusTimer();
                resumeDecoding();
            } catch (Exception e) {
                SL.e("ScanPreview", "surfaceChanged init fail", e);
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            releaseCamera();
        }
    };

    /**
     * Every exception is caught and logged. A failed setParameters leaves the camera on its
     * defaults.
     */
    private void configureCamera() {
        try {
            // decodeFrame's coordinate mapping and rotateAndCropGray assume this 90-degree
            // portrait rotation. Set first, so a rejected parameter does not skip it.
            camera.setDisplayOrientation(90);
            Camera.Parameters p = camera.getParameters();
            Camera.Size pSize = chooseBestPreviewSize(p.getSupportedPreviewSizes(), p.getPreviewSize());
            p.setPreviewSize(pSize.width, pSize.height);
            List<String> focusModeList = p.getSupportedFocusModes();
            for (String focusMode : focusModeList) {
                SL.d("CameraView", "focus mode: " + focusMode);
            }
            // Preference order: single auto focus, which the timer and onAutoFocus retries drive,
            // then continuous picture, then continuous video; with none of them the default mode
            // stays.
            if (focusModeList != null) {
                if (focusModeList.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                    p.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                } else if (focusModeList.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                    p.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                } else if (focusModeList.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                    p.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                }
            }
            SL.d("ScanPreview", "parameters.getMaxNumFocusAreas() : " + p.getMaxNumFocusAreas());
            if (enableFocusArea && p.getMaxNumFocusAreas() > 0) {
                List<Camera.Area> focusAreas = new ArrayList<>();
                Rect areaRect = calculateFocusRect();
                focusAreas.add(new Camera.Area(areaRect, 1000));
                p.setFocusAreas(focusAreas);
            }
            camera.setParameters(p);
        } catch (Exception e) {
            SL.e("ScanPreview", "configureCamera fail", e);
        }
    }

    /**
     * 将取景区域映射到相机聚焦坐标系（-1000 ~ 1000），预览旋转了90度
     */
    private Rect calculateFocusRect() {
        // With the preview rotated 90 degrees, the view's vertical axis maps to the camera's x
        // axis and its horizontal axis, reversed, to the camera's y axis. Each is shifted to the
        // screen centre and scaled by 2000 over the screen size. On a 1080x1920 screen with the
        // default 1080x540 area at (0,0), x runs from -960 to -420 pixels, which becomes -1000 to
        // -437 after integer division, and y runs from -540 to 540, which becomes -1000 to 1000.
        int leftViewX = captureTop - displayMetrics.heightPixels / 2;
        int topViewY = displayMetrics.widthPixels / 2 - (captureLeft + captureWidth);
        int bottomViewX = leftViewX + captureHeight;
        int rightViewY = topViewY + captureWidth;
        int mLeftLimitedPosition = leftViewX * 2000 / displayMetrics.heightPixels;
        int mTopLimitedPosition = topViewY * 2000 / displayMetrics.widthPixels;
        int mRightLimitedPosition = bottomViewX * 2000 / displayMetrics.heightPixels;
        int mBottomLimitedPosition = rightViewY * 2000 / displayMetrics.widthPixels;
        int left = mLeftLimitedPosition < -1000 ? -1000 : mLeftLimitedPosition;
        int top = mTopLimitedPosition < -1000 ? -1000 : mTopLimitedPosition;
        int right = mRightLimitedPosition > 1000 ? 1000 : mRightLimitedPosition;
        int bottom = mBottomLimitedPosition > 1000 ? 1000 : mBottomLimitedPosition;
        Rect areaRect = new Rect(left, top, right, bottom);
        SL.w("ScanPreview", "focus rect, " + areaRect);
        return areaRect;
    }

    /**
     * Single-thread timer that calls requestAutoFocus every 1500 ms from the moment it starts;
     * startFocusTimer makes a new one only when none is running, and releaseCamera shuts it down.
     */
    private ScheduledExecutorService focusExecutor;

    /**
     * 启动定时聚焦
     */
    private void startFocusTimer() {
        if (focusExecutor == null
                || focusExecutor.isShutdown()
                || focusExecutor.isTerminated()) {
            focusExecutor = Executors.newScheduledThreadPool(1);
            focusExecutor.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    requestAutoFocus();
                }
            }, 0, 1500, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Picks the supported size whose pixel area is nearest the view's area, among areas from
     * 320x480 (153,600) to 1280x720 (921,600); an exact match returns at once, and aspect ratio is
     * not compared. A 1080x1920 view (2,073,600) is above the cap, so the largest in-range area
     * wins. Before layout the view area is 0, so the smallest in-range size wins. With no list, or
     * no size in range, the camera's current size is kept.
     */
    private Camera.Size chooseBestPreviewSize(List<Camera.Size> supportSizes, Camera.Size defaultSize) {
        if (supportSizes == null || supportSizes.isEmpty()) {
            return defaultSize;
        }

        int viewWidth = this.getWidth();
        int viewHeight = this.getHeight();

        Camera.Size nearestSize = null;
        int minDiff = Integer.MAX_VALUE;
        int viewArea = viewWidth * viewHeight;
        int areaLowLimit = 320 * 480;
        int areaHighLimit = 1280 * 720;
        for (Camera.Size size : supportSizes) {
            int area = size.width * size.height;
            if (area < areaLowLimit || area > areaHighLimit) {
                continue;
            }

            if (area == viewArea) {
                return size;
            }

            int diff = Math.abs(viewArea - area);
            if (diff < minDiff) {
                nearestSize = size;
                minDiff = diff;
            }
        }

        return nearestSize != null ? nearestSize : defaultSize;
    }

    /**
     * 释放相机占用的资源
     */
    private void releaseCamera() {
        // The timer is shut down first so it stops scheduling focus calls before the camera goes
        // away; focusing is reset so a focus left pending on the released camera cannot block the
        // next camera's requests.
        try {
            if (focusExecutor != null) {
                focusExecutor.shutdownNow();
                focusExecutor = null;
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
     * Written by the timer thread, the focus callback and releaseCamera, hence volatile; while it
     * is true, timer ticks are dropped by requestAutoFocus.
     */
    private volatile boolean focusing;
    private Date focusStartTime = new Date();

    /**
     * 进行一次聚焦
     */
    private synchronized void requestAutoFocus() {
        if (focusing) {
            return;
        }
        // If autoFocus throws, for example because camera is null, the flag is cleared so the next
        // timer tick tries again.
        try {
            focusStartTime = new Date();
            focusing = true;
            camera.autoFocus(this);
        } catch (Exception e) {
            focusing = false;
        }
    }

    /**
     * A failed focus is retried at once; a successful one waits for the next timer tick.
     */
    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        Date now = new Date();
        SL.w("ScanPreview", "onAutoFocus success:" + success + "  use time:" + (now.getTime() - focusStartTime.getTime()));
        focusing = false;
        // 重新请求聚焦，直到成功为止
        if (!success) {
            requestAutoFocus();
        }
    }

    public Camera getCamera() {
        return camera;
    }

    /**
     * Receives each decoded result; a true return pauses decoding, false asks for another frame.
     */
    private ScanPreviewCallback callback;

    private boolean paused;

    public void resumeDecoding() {
        paused = false;
        requestPreviewFrame();
    }

    public void pauseDecoding() {
        paused = true;
    }

    /**
     * setOneShotPreviewCallback delivers a single frame to onPreviewFrame, so each further frame
     * needs another call here; nothing is requested while paused or without a camera.
     */
    private void requestPreviewFrame() {
        try {
            if (!paused && camera != null) {
                camera.setOneShotPreviewCallback(this);
            }
        } catch (Exception e) {
            SL.w("ScanPreview", "previewFrame error", e);
        }
    }

    public void setCallback(ScanPreviewCallback callback) {
        this.callback = callback;
    }

    private ExecutorService decodeExecutor = Executors.newCachedThreadPool();

    private Date lastFrameTime = new Date();

    public Mat lastSourceMat;

    private boolean needPicture;

    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        final CaptureHandler handler = this.handler;
        Date now = new Date();
        SL.w("ScanPreview", "onPreviewFrame, from last frame use:" + (now.getTime() - lastFrameTime.getTime()));
        lastFrameTime = now;
        if (!paused) {
            // Without a callback, the next frame is requested before decoding, so frames keep
            // coming and decodes can overlap on the cached pool. With a callback, the next frame
            // is requested only after this decode misses or the handler has passed on its result,
            // so one frame is in flight at a time.
            if (callback == null) {
                requestPreviewFrame();
            }
            decodeExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    DecodeResult rawResult = decodeFrame(cam, data, captureLeft, captureTop, captureWidth, captureHeight);
                    final Bitmap bitmap;
                    // Checked again after decoding: if pauseDecoding ran meanwhile, the result is
                    // dropped and no frame is requested.
                    if (!paused) {
                        ScanPreview.this.lastSourceMat = rawResult.sourceMat;
                        // A missing zxing result or empty text counts as a miss and asks for the
                        // next frame.
                        if (rawResult.zxingResult == null || TextUtils.isEmpty(rawResult.zxingResult.getText())) {
                            requestPreviewFrame();
                        } else {
                            DecodeMessage resultMessage = new DecodeMessage();
                            resultMessage.result = rawResult;
                            if (ScanPreview.this.needPicture && rawResult.sourceMat != null) {
                                bitmap = Bitmap.createBitmap(rawResult.sourceMat.width(), rawResult.sourceMat.height(), Bitmap.Config.RGB_565);
                                Utils.matToBitmap(rawResult.sourceMat, bitmap);
                                resultMessage.bitmap = bitmap;
                            }
                            Message message = handler.obtainMessage();
                            message.obj = resultMessage;
                            message.what = 1;
                            handler.sendMessage(message);
                        }
                    }
                }
            });
        }
    }

    private BDecoder decoder = new BDecoder();

    /**
     * Maps the capture rectangle from screen pixels to the rotated frame, with the screen's width
     * matching the frame's height and the screen's height matching its width. With a 1280x720
     * frame on a 1080x1920 screen and the default 1080x540 area at (0,0), the crop starts at (0,0)
     * and is 720 wide and 1280*540/1920 = 360 high. Any exception, such as a crop running past the
     * frame, yields a new DecodeResult.
     */
    private DecodeResult decodeFrame(Camera camera, byte[] data, int left, int top, int width, int height) {
        DecodeResult result;
        try {
            Date now = new Date();
            if (previewSize == null) {
                previewSize = camera.getParameters().getPreviewSize();
            }
            int mappingLeft = previewSize.height * left / displayMetrics.widthPixels;
            int mappingTop = previewSize.width * top / displayMetrics.heightPixels;
            int mappingWidth = previewSize.height * width / displayMetrics.widthPixels;
            int mappingHeight = previewSize.width * height / displayMetrics.heightPixels;
            byte[] buffer = rotateAndCropGray(data, previewSize.width, previewSize.height, mappingLeft, mappingTop, mappingWidth, mappingHeight);
            Date now2 = new Date();
            DL.w("ScanPreview", "YUV420ToGray use time:" + (now2.getTime() - now.getTime()));
            result = this.decoder.decode(buffer, mappingWidth, mappingHeight);
            SL.w("ScanPreview", "decodeCell total use time:" + (new Date().getTime() - now.getTime()));
        } catch (Exception e) {
            SL.e("ScanPreview", "decodeCell error", e);
            result = new DecodeResult();
        }
        return result;
    }

    /**
     * 将camera 得到的 NV21 数据转化成 Y 数据，并将数据旋转90度，适用于拍摄垂直显示二维码
     *
     * @param data      NV21 数据
     * @param width     NV21 原始宽
     * @param height    NV21 原始高
     * @param offsetX   切割原点X
     * @param offsetY   切割原点Y
     * @param newWidth  切割原始宽
     * @param newHeight 切割原始高
     */
    private static byte[] rotateAndCropGray(byte[] data, int width, int height, int offsetX, int offsetY, int newWidth, int newHeight) {
        // Reads only the first width*height bytes, the Y plane of NV21, so the output is grey.
        // Output pixel (x, row) comes from source column offsetY+row and source row
        // height-1-offsetX-x, which turns the frame 90 degrees clockwise to match the portrait
        // display. For the 720x360 crop at (0,0) of a 1280x720 frame, output[0] is data[719*1280],
        // the first pixel of the last source row. offsetX+newWidth must not exceed height, and
        // offsetY+newHeight must not exceed width.
        byte[] nv21 = new byte[newHeight * newWidth];
        int h = newHeight;
        int w = newWidth;
        int y = height - offsetX - 1;
        for (int x = 0; x < w; x++) {
            for (int _y = 0; _y < h; _y++) {
                nv21[_y * w + x] = data[(offsetY + _y) + (y - x) * width];
            }
        }
        return nv21;
    }

    /**
     * Switches to torch only from off; a camera without flash reports no mode and is left alone,
     * and any exception, including a null camera, is ignored.
     */
    public void turnOnFlash() {
        try {
            Camera.Parameters p = this.camera.getParameters();
            String mode = p.getFlashMode();
            if (Camera.Parameters.FLASH_MODE_OFF.equals(mode)) {
                p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                this.camera.setParameters(p);
            }
        } catch (Exception e) {
            return;
        }
    }

    public void turnOffFlash() {
        try {
            Camera.Parameters p = this.camera.getParameters();
            String mode = p.getFlashMode();
            if ("torch".equals(mode)) {
                p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                this.camera.setParameters(p);
            }
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Static with a weak reference, so messages still queued do not keep the view alive.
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
                if (null != preview && preview.callback != null) {
                    DecodeMessage decodeMessage = (DecodeMessage) message.obj;
                    boolean decode = false;
                    if (decodeMessage != null && decodeMessage.result != null) {
                        decode = preview.callback.ondecode(decodeMessage.result.zxingResult, decodeMessage.bitmap);
                    }
                    if (decode) {
                        preview.pauseDecoding();
                    } else {
                        preview.requestPreviewFrame();
                    }
                } else if (null == preview) {
                    for (int i = 0; i < 10; i++) {
                        DL.e("CaptureHandler", "can't get weak view");
                    }
                }
            }
        }
    }

    /**
     * Result of one frame plus its Bitmap when needPicture is set and the source Mat exists;
     * otherwise bitmap stays null.
     */
    private class DecodeMessage {
        DecodeResult result;
        Bitmap bitmap;
    }
}
