/*
 * Hosts one ScanLine that fills the layout except for mPadding on each side, and paints those two
 * side strips in mPaddingColor over a transparent background. The init block sets up the paint and
 * colours and adds the child with left and right margins equal to mPadding. onDraw then fills the
 * strips the margins leave uncovered.
 */
package com.ixvoro.fstorenew.bscan

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.widget.LinearLayout
import com.ixvoro.fstorenew.util.CommonTools

/**
 * @desc 带有边距的扫码线布局
 */
class ScanLineLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {
    /**
     * It is read once in init for the child's margins. Changing it later moves the painted strips
     * but not the margins already given to the child.
     */
    var mPadding = DEFAULT_PADDING     //两边空白距离
    var mContext: Context? = context
    var mPaddingColor: Int   //两侧空白区域颜色
    var mBGColor: Int        //背景颜色
    var mPaint: Paint?

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        mPaint!!.color = mPaddingColor
        // For example, with width 1080 and padding 48, the strips cover x from 0 to 48 and from
        // 1032 to 1080 over the full height.
        canvas!!.drawRect(0f, 0f, mPadding.toFloat(), canvas.height.toFloat(), mPaint)      //左侧矩形区域
        canvas.drawRect(canvas.width - mPadding.toFloat(), 0f, canvas.width.toFloat(), canvas.height.toFloat(), mPaint)  //右侧矩形区域
    }

    companion object {
        private val DEFAULT_PADDING = CommonTools.dpToPx(16f) // 默认边距
        private val PADDING_COLOR = "#FFFFFF"
        private val BG_COLOR = "#00FFFFFF"
    }

    init {
        mPaint = Paint()
        mPaddingColor = Color.parseColor(PADDING_COLOR)
        mBGColor = Color.parseColor(BG_COLOR)
        // Setting a background, even a transparent one, makes the view group draw itself, so
        // onDraw runs.
        setBackgroundColor(mBGColor)
        val scanLine = ScanLine(mContext)
        val layoutParams = LayoutParams(
            LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT
        )
        layoutParams.leftMargin = mPadding
        layoutParams.rightMargin = mPadding
        addView(scanLine, layoutParams)
    }
}
