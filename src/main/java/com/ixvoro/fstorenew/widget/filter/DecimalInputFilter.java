/*
 * Keeps a text field a plain decimal. It rebuilds the whole text as it would read after the edit
 * and refuses the edit if that text has anything but digits and dots, starts with a dot, has a
 * second dot, or has more than two digits after the dot.
 */
package com.ixvoro.fstorenew.widget.filter;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * 小数输入过滤：只允许数字和一个小数点，小数点后最多两位，不能以小数点开头。
 */
public class DecimalInputFilter implements InputFilter {
    private static final int DECIMAL_DIGITS = 2;

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // The text as it would read after this edit, checked as a whole.
        String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end)
                + dest.subSequence(dend, dest.length());
        // Deleting everything is allowed, so the field can be emptied.
        if (result.isEmpty()) {
            return null;
        }
        int dot = result.indexOf('.');
        for (int i = 0; i < result.length(); i++) {
            char c = result.charAt(i);
            if (c != '.' && (c < '0' || c > '9')) {
                // Returning the replaced span of dest undoes the edit.
                return dest.subSequence(dstart, dend);
            }
        }
        // For "1.234" the dot is at 1 and 5 - 1 - 1 = 3 digits follow, so the edit is refused.
        // "12." passes because no digit follows the dot yet.
        if (dot == 0 || (dot >= 0 && result.indexOf('.', dot + 1) >= 0)
                || (dot >= 0 && result.length() - dot - 1 > DECIMAL_DIGITS)) {
            return dest.subSequence(dstart, dend);
        }
        return null;
    }
}
