package com.ixvoro.fstorenew.widget.filter;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * 整数输入过滤：只允许数字。
 */
public class NumberInputFilter implements InputFilter {

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        for (int i = start; i < end; i++) {
            char c = source.charAt(i);
            if (c < '0' || c > '9') {
                // Rejects the whole edit and keeps the replaced text as it was.
                return dest.subSequence(dstart, dend);
            }
        }
        return null;
    }
}
