/*
 * Decodes barcodes with ZXing, either from an Android bitmap or from a planar YUV camera frame.
 * For frames, the luminance bytes are first tried whole. If that gives no text, CellDecoder
 * locates a bar-like region with OpenCV and straightens it, and ZXing tries again on that crop.
 * Each ZXing attempt goes through decodeBinary, which turns any failure, including no code found,
 * into null.
 */
package com.ixvoro.android.bscan.core.decoder;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.ixvoro.android.bscan.core.BScan;
import com.ixvoro.android.bscan.core.detection.CellDecoder;
import com.ixvoro.android.bscan.core.util.DL;
import com.ixvoro.android.bscan.core.util.SL;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.LuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;

import java.util.Date;

import org.opencv.core.CvType;
import org.opencv.core.Mat;

public class BDecoder {

    private final MultiFormatReader reader;

    public BDecoder() {
        reader = new MultiFormatReader();
    }

    private Result decodeBinary(LuminanceSource source) {
        Result result = null;
        try {
            BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(source));
            // Uses the shared BScan hints, so only the formats listed there are sought.
            result = reader.decode(binaryBitmap, BScan.decodeHints);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return result;
    }

    public Result decode(Bitmap bitmap) {
        Result result = null;
        try {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            // Holds one ARGB int per pixel, row by row, with the stride equal to the width; any
            // error leaves the result null.
            int[] bitmapData = new int[width * height];
            bitmap.getPixels(bitmapData, 0, width, 0, 0, width, height);
            RGBLuminanceSource source = new RGBLuminanceSource(width, height, bitmapData);
            result = decodeBinary(source);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return result;
    }

    public DecodeResult decode(byte[] data, int width, int height) {
        DecodeResult result = new DecodeResult();
        try {
            Date date_start = new Date();

            // A single-channel height-by-width matrix, so only the first width*height bytes, the
            // luminance plane, are copied in.
            Mat mat = new Mat(height, width, CvType.CV_8UC1);
            mat.put(0, 0, data);
            result.sourceMat = mat;

            Date date_frommat = new Date();
            DL.w("BDecoder", "create mat from yuvdata use:"
                    + (date_frommat.getTime() - date_start.getTime()));

            Result zxingResult = null;
            // With TRY_SPEED set, this whole-frame pass is skipped and the region search below
            // always runs.
            if (!BScan.TRY_SPEED) {
                LuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
                zxingResult = decodeBinary(source);

                DL.w("BDecoder", "first zxing decode use:"
                        + (new Date().getTime() - date_frommat.getTime()));
            }

            if (zxingResult == null || TextUtils.isEmpty(zxingResult.getText())) {
                // CellDecoder works on the clone, but preDeal may rotate mat itself in place, so
                // result.sourceMat can come back turned 90 degrees.
                Mat tempMat = mat.clone();
                CellDecoder cellDecoder = new CellDecoder(tempMat, mat);
                // preDeal, calcCell and findArea must run in this order, since each reads state
                // the previous one sets.
                cellDecoder.preDeal();
                cellDecoder.calcCell();
                if (cellDecoder.findArea()) {
                    Date date_findarea = new Date();
                    Mat curMat = cellDecoder.curMat;
                    // curMat now holds the warped crop from the source, turned to landscape, so
                    // its bytes feed ZXing directly.
                    byte[] retdata = new byte[curMat.width() * curMat.height()];
                    curMat.get(0, 0, retdata);
                    result.barMat = curMat;
                    LuminanceSource source = new PlanarYUVLuminanceSource(retdata, curMat.width(), curMat.height(), 0, 0, curMat.width(), curMat.height(), false);
                    zxingResult = decodeBinary(source);

                    DL.w("BDecoder", "after find area, decode again use:"
                            + (new Date().getTime() - date_findarea.getTime()));
                }
            }

            result.zxingResult = zxingResult;
        } catch (Exception e) {
            SL.e("BDecoder", "decodeCell error", e);
            // Any failure discards partial output and returns a result whose fields are all null.
            result = new DecodeResult();
        }
        return result;
    }
}
