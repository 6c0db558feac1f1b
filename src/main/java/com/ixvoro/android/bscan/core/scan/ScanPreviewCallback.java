/*
 * Notified by ScanPreview of each decoded barcode, with the frame bitmap when requested.
 */
package com.ixvoro.android.bscan.core.scan;

import android.graphics.Bitmap;

import com.google.zxing.Result;

public interface ScanPreviewCallback {

    /**
     * 识别到条码
     * @return 识别成功后是否停止预览
     */
    boolean ondecode(Result zxingResult, Bitmap bitmap);
}
