// Stand-in for TakePhoto 4.x (org.devio.takephoto.app.TakePhotoImpl): starts the system camera
// (ACTION_IMAGE_CAPTURE into a FileProvider file) or gallery (ACTION_PICK) and, in onActivityResult,
// copies the picture, turns it upright if asked, crops it to the aspect ratio into the output file,
// compresses it, and hands the TResult to the listener.
package org.devio.takephoto.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import org.devio.takephoto.compress.CompressConfig;
import org.devio.takephoto.model.CropOptions;
import org.devio.takephoto.model.TImage;
import org.devio.takephoto.model.TResult;
import org.devio.takephoto.model.TakePhotoOptions;
import org.devio.takephoto.permission.PermissionManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TakePhotoImpl implements TakePhoto {

    private static final int RC_PICK_FROM_CAPTURE_CROP = 1002;
    private static final int RC_PICK_FROM_GALLERY_CROP = 1006;

    private final Activity activity;
    private final TakeResultListener listener;
    private Uri outPutUri;
    private Uri tempUri;
    private String tempPath;
    private CropOptions cropOptions;
    private TakePhotoOptions takePhotoOptions;
    private CompressConfig compressConfig;
    /**
     * Saved and restored but never read, so compressing never shows a progress dialog here;
     * TakePhoto shows one while it compresses when this flag is true.
     */
    private boolean showCompressDialog;
    private PermissionManager.TPermissionType permissionType;

    public TakePhotoImpl(Activity activity, TakeResultListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            cropOptions = (CropOptions) savedInstanceState.getSerializable("cropOptions");
            takePhotoOptions = (TakePhotoOptions) savedInstanceState.getSerializable("takePhotoOptions");
            compressConfig = (CompressConfig) savedInstanceState.getSerializable("compressConfig");
            showCompressDialog = savedInstanceState.getBoolean("showCompressDialog");
            outPutUri = savedInstanceState.getParcelable("outPutUri");
            tempUri = savedInstanceState.getParcelable("tempUri");
            tempPath = savedInstanceState.getString("tempPath");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("cropOptions", cropOptions);
        outState.putSerializable("takePhotoOptions", takePhotoOptions);
        outState.putSerializable("compressConfig", compressConfig);
        outState.putBoolean("showCompressDialog", showCompressDialog);
        outState.putParcelable("outPutUri", outPutUri);
        outState.putParcelable("tempUri", tempUri);
        outState.putString("tempPath", tempPath);
    }

    @Override
    public void setTakePhotoOptions(TakePhotoOptions options) {
        takePhotoOptions = options;
    }

    @Override
    public void onEnableCompress(CompressConfig config, boolean showCompressDialog) {
        this.compressConfig = config;
        this.showCompressDialog = showCompressDialog;
    }

    @Override
    public void permissionNotify(PermissionManager.TPermissionType type) {
        permissionType = type;
    }

    /** False (and the listener told on denial) when the guarded call must not run now. */
    private boolean permitted() {
        if (permissionType == PermissionManager.TPermissionType.WAIT) {
            return false;
        }
        if (permissionType == PermissionManager.TPermissionType.DENIED) {
            listener.takeFail(TResult.of(null), "没有权限");
            return false;
        }
        return true;
    }

    @Override
    public void onPickFromCaptureWithCrop(Uri outPutUri, CropOptions options) {
        if (!permitted()) {
            return;
        }
        this.outPutUri = outPutUri;
        this.cropOptions = options;
        File temp = new File(activity.getCacheDir(), "takephoto_" + System.currentTimeMillis() + ".jpg");
        tempPath = temp.getAbsolutePath();
        try {
            tempUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", temp);
        } catch (IllegalArgumentException e) {
            tempUri = Uri.fromFile(temp);
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, tempUri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivityForResult(intent, RC_PICK_FROM_CAPTURE_CROP);
        } catch (android.content.ActivityNotFoundException e) {
            listener.takeFail(TResult.of(null), "没有找到相机应用");
        }
    }

    @Override
    public void onPickFromGalleryWithCrop(Uri outPutUri, CropOptions options) {
        if (!permitted()) {
            return;
        }
        this.outPutUri = outPutUri;
        this.cropOptions = options;
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        try {
            activity.startActivityForResult(intent, RC_PICK_FROM_GALLERY_CROP);
        } catch (android.content.ActivityNotFoundException e) {
            listener.takeFail(TResult.of(null), "没有找到相册应用");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != RC_PICK_FROM_CAPTURE_CROP && requestCode != RC_PICK_FROM_GALLERY_CROP) {
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            listener.takeCancel();
            return;
        }
        try {
            File source;
            TImage.FromType fromType;
            if (requestCode == RC_PICK_FROM_CAPTURE_CROP) {
                source = new File(tempPath);
                fromType = TImage.FromType.CAMERA;
            } else {
                if (data == null || data.getData() == null) {
                    listener.takeFail(TResult.of(null), "没有获取到照片");
                    return;
                }
                source = new File(activity.getCacheDir(), "takephoto_pick_" + System.currentTimeMillis() + ".jpg");
                copy(data.getData(), source);
                fromType = TImage.FromType.OTHER;
            }
            File output = new File(outPutUri.getPath());
            // Crops the centre to the aspect ratio with no screen for the user, and ignores the
            // own-crop flag in CropOptions; TakePhoto instead opens a crop activity, its own or
            // the system one, where the user frames the picture.
            cropInto(source, output);
            TImage image = TImage.of(output.getAbsolutePath(), fromType);
            if (compressConfig != null) {
                compress(image);
            }
            listener.takeSuccess(TResult.of(image));
        } catch (IOException | RuntimeException e) {
            listener.takeFail(TResult.of(null), "处理照片失败：" + e.getMessage());
        }
    }

    private void copy(Uri uri, File target) throws IOException {
        InputStream in = activity.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("cannot open " + uri);
        }
        try (InputStream input = in; OutputStream out = new FileOutputStream(target)) {
            byte[] buf = new byte[8192];
            int len;
            while ((len = input.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
        }
    }

    /** Decodes the source, turns it upright if asked, crops the centre to the aspect ratio, writes JPEG. */
    private void cropInto(File source, File output) throws IOException {
        Bitmap bitmap = BitmapFactory.decodeFile(source.getAbsolutePath());
        if (bitmap == null) {
            throw new IOException("not a picture: " + source);
        }
        if (takePhotoOptions != null && takePhotoOptions.isCorrectImage()) {
            int degree = readDegree(source);
            if (degree != 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate(degree);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }
        }
        if (cropOptions != null && cropOptions.getAspectX() > 0 && cropOptions.getAspectY() > 0) {
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            float aspect = cropOptions.getAspectX() / (float) cropOptions.getAspectY();
            int cw = w;
            int ch = Math.round(w / aspect);
            if (ch > h) {
                ch = h;
                cw = Math.round(h * aspect);
            }
            bitmap = Bitmap.createBitmap(bitmap, (w - cw) / 2, (h - ch) / 2, Math.max(1, cw), Math.max(1, ch));
        }
        File dir = output.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(output)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
    }

    private int readDegree(File file) {
        try {
            int orientation = new ExifInterface(file.getAbsolutePath())
                    .getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    /**
     * Scales the picture so its longest side is at most maxPixel, then lowers the JPEG quality until
     * the file is at most maxSize bytes; without reserve-raw the uncompressed file is deleted.
     */
    private void compress(TImage image) throws IOException {
        File original = new File(image.getOriginalPath());
        Bitmap bitmap = BitmapFactory.decodeFile(original.getAbsolutePath());
        if (bitmap == null) {
            throw new IOException("not a picture: " + original);
        }
        int longest = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (compressConfig.getMaxPixel() > 0 && longest > compressConfig.getMaxPixel()) {
            float scale = compressConfig.getMaxPixel() / (float) longest;
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
        while (bytes.size() > compressConfig.getMaxSize() && quality > 5) {
            quality -= 5;
            bytes.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
        }
        File dir = new File(activity.getCacheDir(), "takephoto_cache");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File compressed = new File(dir, original.getName());
        try (OutputStream out = new FileOutputStream(compressed)) {
            bytes.writeTo(out);
        }
        image.setCompressPath(compressed.getAbsolutePath());
        image.setCompressed(true);
        if (!compressConfig.isEnableReserveRaw()) {
            original.delete();
        }
    }
}
