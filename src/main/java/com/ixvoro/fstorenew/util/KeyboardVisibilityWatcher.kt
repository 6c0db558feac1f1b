/*
 * Detects the soft keyboard appearing and disappearing by measuring the activity's decor view on
 * every global layout pass. register installs a layout listener that calls measureKeyboardVisible
 * and compares the result with keyboardShown. As a result, the show or hide callback fires only
 * when the state changes, not on each layout. unregister removes that listener and clears the
 * reference.
 */
package com.ixvoro.fstorenew.util

import android.app.Activity
import android.graphics.Rect
import android.util.Log
import android.view.ViewTreeObserver

/*
* 监听DecorView的布局变化，判断软键盘的显示与隐藏
* */
class KeyboardVisibilityWatcher(private val mContext: Activity) {
    private var globalLayoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null
    var keyboardShown = false
    var showCallback: (() -> Unit)? = null
    var hideCallback: (() -> Unit)? = null

    fun setOnShowListener(callback: () -> Unit) {
        showCallback = callback
    }

    fun setOnHideListener(callback: () -> Unit) {
        hideCallback = callback
    }

    /**
     * Subtracts the visible frame's bottom from the decor view height. For example, a height of
     * 1920 and a bottom of 1100 give 820, which is above a navigation bar height of 126, so the
     * keyboard counts as shown. A bottom of 1794 gives 126, which is not above it, so the keyboard
     * counts as hidden.
     */
    private fun measureKeyboardVisible(): Boolean {
        //decor view指的是整个window的最底部的布局
        val decorView = mContext.window.decorView
        //将要显示的内容的高度
        val usableHeightSansKeyboard = decorView.height
        val rect = Rect()
        mContext.window.decorView.getWindowVisibleDisplayFrame(rect)
        val navHeight = CommonTools.getNavigationBarHeight(mContext)

        val isRectNeedHeight = rect.bottom
        val dt = usableHeightSansKeyboard - isRectNeedHeight
        //有整个内容的高度 > 窗口的可见高度 即为键盘出现
        return dt>navHeight
    }

    fun unregister() {
        globalLayoutListener?.let {
            mContext.window.decorView.viewTreeObserver.removeOnGlobalLayoutListener(it)
        }
        globalLayoutListener = null
    }

    fun register(context: Activity) {
        val decorView = context.window.decorView
        globalLayoutListener = object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                Log.i("globalregister", "onGlobal")
                val isShowing = measureKeyboardVisible()
                if (isShowing) {
                    if (!keyboardShown) {
                        keyboardShown = true
                        showCallback?.invoke()
                    }
                } else if (keyboardShown) {
                    keyboardShown = false
                    hideCallback?.invoke()
                }
            }
        }
        decorView.viewTreeObserver.addOnGlobalLayoutListener(globalLayoutListener)
    }
}
