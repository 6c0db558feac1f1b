/*
 * Builds ZXing decode hints that limit decoding to EAN-13, EAN-8, Code 128 and QR codes, with
 * UTF-8 text and try-harder set, and passes them to BScan through its static fields before calling
 * BScan.init.
 */
package com.ixvoro.fstorenew.bscan;

import android.content.Context;

import com.ixvoro.android.bscan.core.BScan;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;

import java.util.Collection;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public class BScanConfig {

  public static void init(Context context) {
    HashMap<DecodeHintType, Object> hints = new HashMap<>();

    Collection<BarcodeFormat> decodeFormats = EnumSet.noneOf(BarcodeFormat.class);
    decodeFormats.addAll(EnumSet.of(BarcodeFormat.EAN_13));
    decodeFormats.addAll(EnumSet.of(BarcodeFormat.EAN_8));
    decodeFormats.addAll(EnumSet.of(BarcodeFormat.CODE_128));
    decodeFormats.addAll(EnumSet.of(BarcodeFormat.QR_CODE));
    hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);

    //Character_set
    hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");

    // Try harder
    hints.put(DecodeHintType.TRY_HARDER, 1);

    // Both static fields are assigned before init runs, since init receives only the context.
    BScan.TRY_SPEED = false;
    BScan.decodeHints = hints;
    BScan.init(context);
  }

}
