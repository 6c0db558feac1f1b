/*
 * Carries one frame decode: the ZXing result, null if none was found, the frame as a matrix, and
 * the straightened crop when one was found.
 */
package com.ixvoro.android.bscan.core.decoder;

import com.google.zxing.Result;

import org.opencv.core.Mat;

public class DecodeResult {
    public Result zxingResult;
    public Mat sourceMat;
    public Mat barMat;

    public DecodeResult() {
    }

    public DecodeResult(Result zxingResult, Mat sourceMat, Mat barMat) {
        this.zxingResult = zxingResult;
        this.sourceMat = sourceMat;
        this.barMat = barMat;
    }
}
