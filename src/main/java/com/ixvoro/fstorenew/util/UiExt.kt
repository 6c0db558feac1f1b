/*
 * Kotlin helpers wrapping CommonTools toasts and dp-to-pixel conversion, plus click handlers
 * routed through DebouncedClickListener.
 */
package com.ixvoro.fstorenew.util

import android.view.View
import com.ixvoro.fstorenew.widget.DebouncedClickListener

fun <T : View> T.setOnClickAction(function: () -> Unit) {
    setOnClickListener(object : DebouncedClickListener(){
        override fun onSingleClick(v: View) {
            function()
        }

    })
}

fun showToast(msg: String) {
    CommonTools.showToast(msg)
}

fun pxFromDp(dp: Float): Float {
    return CommonTools.dpToPx(dp).toFloat()
}

/**
 * JvmName stops this extension from clashing with the top-level pxFromDp(Float) on the JVM.
 */
@JvmName("floatPxFromDp")
fun Float.pxFromDp(): Float = pxFromDp(this)
