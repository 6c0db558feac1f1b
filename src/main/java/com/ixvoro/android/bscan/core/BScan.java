/*
 * Holds process-wide scanner settings: a static ZXing hint map limited to QR Code and Code 128
 * with UTF-8 text, which BDecoder reads on every decode, plus flags. TRY_SPEED makes BDecoder skip
 * its first whole-frame ZXing pass.
 */
package com.ixvoro.android.bscan.core;

import android.content.Context;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;

import java.util.Collection;
import java.util.EnumSet;
import java.util.HashMap;

import org.opencv.android.OpenCVLoader;

public class BScan {

    public static HashMap<DecodeHintType, Object> decodeHints = new HashMap<>();
    public static boolean enableLog = false;
    public static boolean enableDevLog = false;
    public static boolean TRY_SPEED = false;

    static {
        Collection<BarcodeFormat> decodeFormats;
        decodeFormats = EnumSet.noneOf(BarcodeFormat.class);
        decodeFormats.addAll(EnumSet.of(BarcodeFormat.QR_CODE));
        decodeFormats.addAll(EnumSet.of(BarcodeFormat.CODE_128));
        decodeHints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
        decodeHints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
    }

    /**
     * Loads OpenCV, which must happen before any Mat is built.
     */
    public static void init(Context context) {
        OpenCVLoader.init();
    }
}
