/*
 * Fills a TextView with the given text, or with "--" when the text is null or empty.
 */
package com.ixvoro.fstorenew.util

import android.text.TextUtils
import android.widget.TextView

class TextBinder {
    companion object {
        fun setTextOrDash(view: TextView, text: String?) {
            if (!TextUtils.isEmpty(text)) {
                view.text = text
            } else view.text = "--"
        }
    }
}
