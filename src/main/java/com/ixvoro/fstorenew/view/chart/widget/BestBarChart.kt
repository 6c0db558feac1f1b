/*
 * Custom View that draws one row of a bar chart: a label, a fixed divider, then a bar or a change
 * indicator. In TYPE_NORMAL mode it draws a horizontal bar with its share-of-total text, then an
 * arrow and change percentage. In TYPE_PROFIT_RATE mode it draws only the arrow and change text.
 * setChartModel copies a BarChartAdapter.BarItem into fields and requests layout, and onDraw
 * recomputes chartWidth on each pass before choosing the drawing path. Every helper shares
 * textPaint and sets its color just before drawing, so the order of those assignments decides each
 * text's color.
 */
package com.ixvoro.fstorenew.view.chart.widget

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.text.TextUtils
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import android.view.View
import com.ixvoro.fstorenew.R
import com.ixvoro.fstorenew.util.CommonSign
import com.ixvoro.fstorenew.util.pxFromDp
import com.ixvoro.fstorenew.view.chart.adapter.BarChartAdapter

class BestBarChart @JvmOverloads constructor(private val mContext: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0 ) : View(mContext, attrs, defStyleAttr) {

    private var label: String? = null//文字
    /**
     * Multiplied by getBarMaxWidth() to give the bar length, so 0.5 fills half the available
     * width. It sets the bar's width, not its height.
     */
    private var value = 0f//柱高度比例
    /**
     * Zero until the first onDraw, so getBarMaxWidth() is meaningful only while drawing.
     */
    private var chartWidth = 0f//控件宽度
    private var highlighted = false//是否高亮显示
    private var arrowDirection = 0//箭头方向 1 上箭头 2 下箭头
    private var changePercent = ""//变化百分比
    /**
     * Sets the width reserved for the change column in getBarMaxWidth() and the width cap in
     * truncateText().
     */
    private var sampleText = "10000.00%"//百分比文字的最大宽度样例
    private var percentInTotal = ""//占总数的 柱状图前面会显示占总数的百分比
    private var maxPercentText = "100000000.00%"//最大的显示百分比 占位
    private var drawType = DrawType.TYPE_NORMAL

    private val primaryColor = Color.parseColor("#2751A3")
    private val lightGrayColor = Color.parseColor("#D8D8D8")
    private val grayTextColor = Color.parseColor("#999999")
    private val lineColor = Color.parseColor("#E5E5E5")
    private val upColor = Color.parseColor("#E85D5D")
    private val downColor = Color.parseColor("#05AB18")
    private val darkTextColor = Color.parseColor("#333333")


    //围绕文字左右间距
    private var gap = 10f.pxFromDp()
    private var textSize = 12f.pxFromDp()
    //箭头与前面文字的距离
    private val arrowPadding = 4f.pxFromDp()
    private var barHeight = 24f.pxFromDp()//单位像素
    private val textPaint = Paint()
    private val barPaint = Paint()
    private val linePaint = Paint()
    private var lineHeight = 0f//控件高度 根据文字尺寸

    init {
        textPaint.style = Paint.Style.STROKE
        textPaint.textSize = textSize
        textPaint.color = grayTextColor
        textPaint.isAntiAlias = true

        //柱矩形样式
        barPaint.color = lightGrayColor
        barPaint.isAntiAlias = true

        //分割线
        linePaint.color = lineColor
        // The divider width is 4 raw pixels, unlike the other sizes here, which are converted from
        // dp.
        linePaint.strokeWidth = 4f
        linePaint.style = Paint.Style.STROKE
        linePaint.isAntiAlias = true

        //高度
        lineHeight = 2 * (textPaint.fontMetrics.bottom - textPaint.fontMetrics.top)

    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        chartWidth = (width - paddingLeft - paddingRight).toFloat()
        when (drawType) {
            DrawType.TYPE_NORMAL -> {
                drawBar(canvas)
            }

            DrawType.TYPE_PROFIT_RATE -> {
                drawProfitRate(canvas)
            }
        }
    }

    /**
     * 利润率样式
     */
    private fun drawProfitRate(canvas: Canvas) {
        //文字
        val lineX = drawLabels(canvas)
        //右边指标线
        val startX = lineX + gap
        textPaint.color = if (highlighted) primaryColor else darkTextColor
        //占位
        if (TextUtils.isEmpty(percentInTotal)) {
            val percentInTotal = CommonSign.EMPTY_DATA
            // The placeholder is written back to the field, so it remains until setChartModel
            // replaces it.
            this.percentInTotal = percentInTotal
        }
        //箭头
        drawArrowAndText(startX, canvas, getOffsetY())
    }

    private fun drawLabels(canvas: Canvas): Float {
        textPaint.color = if (highlighted) primaryColor else grayTextColor
        if (isTextTruncated()) {
            // lineHeight is twice getTextHeight(), so this offset is about 0 when the view is laid
            // out at getLabelHeight(). The second line then sits on the bottom edge and the first
            // line one text height above it.
            val textOffset = getLabelHeight() / 2 - getTextHeight()
            canvas.drawText(textPair.second, paddingLeft.toFloat(), canvas.height - textPaint.descent() - textOffset, textPaint)
            canvas.drawText(textPair.first, paddingLeft.toFloat(), canvas.height - textPaint.descent() - textOffset - getTextHeight(), textPaint)
        } else {
            // The baseline is lifted by (labelHeight - textHeight)/2. For example, (32 - 16)/2 = 8
            // centers one line in a 32px row.
            canvas.drawText(label.orEmpty(), paddingLeft.toFloat(), canvas.height - textPaint.descent() - getTextCenterOffsetY(), textPaint)
        }
        //线
        val indicateStartX = paddingLeft + textPaint.measureText("测试数据") + gap
        canvas.drawLine(indicateStartX, 0f, indicateStartX, canvas.height.toFloat(), linePaint)
        return indicateStartX
    }

    /**
     * 计算文字换行显示的两部分
     */
    private val textPair: Pair<String, String>
        get() {
            fun defaultValue() = Pair("", "")
            label?.let {
                if (it.length > 4) {
                    val maxTextLength = textPaint.measureText("测试数据")
                    var index = 4
                    // The first part grows from 4 characters until it is at least as wide as the
                    // sample or reaches length-1, so the second part keeps at least one character.
                    while (textPaint.measureText(it.substring(0, index)) < maxTextLength && index < it.length - 1) index++
                    val firstPart = label!!.substring(0, index)
                    val secondPart = label!!.substring(index, label!!.length)
                    return if (textPaint.measureText(secondPart) > maxTextLength) {
                        val maxSuffixLength = maxTextLength - textPaint.measureText("...")
                        var suffix = secondPart
                        // An over-wide second part loses characters until it fits the sample width
                        // minus the "..." width, and then the ellipsis is appended.
                        while (textPaint.measureText(suffix) > maxSuffixLength) suffix = suffix.substring(0, suffix.length - 1)
                        Pair(firstPart, "$suffix...")
                    } else {
                        Pair(firstPart, secondPart)
                    }
                }
            }
            return defaultValue()
        }

    /**
     * 文字跟线中心再UP 真实高度
     */
    private fun getTextCenterOffsetY() = (-(textPaint.fontMetrics.bottom - textPaint.fontMetrics.top) + getLabelHeight()) / 2
    private fun getTextHeight() = (textPaint.fontMetrics.bottom - textPaint.fontMetrics.top)
    /**
     * y坐标偏移
     */
    private fun getOffsetY(): Float {
        val bounds = Rect()
        if (!TextUtils.isEmpty(changePercent)) {
            textPaint.getTextBounds(changePercent, 0, 1, bounds)
        }
        return ((height - (bounds.bottom - bounds.top)) / 2).toFloat()
    }

    private fun drawBar(canvas: Canvas) {
        val textCenterOffsetY = getTextCenterOffsetY()
        //文字
        val lineX = drawLabels(canvas)
        //右边指标线
        val startX = lineX + gap
        //1.柱状图
        val endX = startX + value * getBarMaxWidth()
        var percentX: Float
        var arrowX: Float
        // A highlighted bar too short for its share text puts that text after the bar in
        // primaryColor and moves the arrow past it. Otherwise the text is centered inside the bar
        // in white, and the arrow follows the bar.
        if (!isBarLongEnough(endX - startX) && highlighted) {
            percentX = endX + gap
            arrowX = percentX + gap + textPaint.measureText(percentInTotal) //线条尾部
            textPaint.color = primaryColor
        } else {
            percentX = (startX + endX) / 2 - textPaint.measureText(percentInTotal) / 2
            arrowX = endX + gap
            textPaint.color = Color.WHITE
        }
        barPaint.color = if (highlighted) primaryColor else lightGrayColor
        // marginSize insets the bar from the top and bottom. For example, (32 - 24)/2 = 4 leaves a
        // 24px bar in a 32px row.
        canvas.drawRect(startX, marginSize.toFloat(), endX, canvas.height - marginSize.toFloat(), barPaint)
        //2.高亮时显示占总数的百分比
        if (highlighted) {
            canvas.drawText(percentInTotal, percentX, canvas.height - textPaint.descent() - textCenterOffsetY, textPaint)
        }
        //3.箭头与增长率
        drawArrowAndText(arrowX, canvas, getOffsetY())
    }

    private fun drawArrowAndText(arrowX: Float, canvas: Canvas, offsetY: Float) {
        var left: Float
        if (arrowDirection == 1) {
            val upArrow = BitmapFactory.decodeResource(mContext.resources, R.mipmap.chart_arrow_up)
            left = arrowX + upArrow.width
            // The arrow is as wide as its bitmap and as tall as the glyph measured in
            // getOffsetY(), so the bitmap is scaled vertically to match the text.
            canvas.drawBitmap(upArrow, null, RectF(arrowX, offsetY, left, canvas.height - offsetY), Paint())
            textPaint.color = upColor
        } else if (arrowDirection == 2) {
            val downArrow = BitmapFactory.decodeResource(mContext.resources, R.mipmap.chart_arrow_down)
            left = arrowX + downArrow.width
            canvas.drawBitmap(downArrow, null, RectF(arrowX, offsetY, left, canvas.height - offsetY), Paint())
            textPaint.color = downColor
        } else {
            textPaint.color = grayTextColor
            // The down arrow is decoded here only for its width. Nothing is drawn, but for values
            // other than 0, 1 and 2 the text still leaves that space.
            val placeArrow = BitmapFactory.decodeResource(mContext.resources, R.mipmap.chart_arrow_down)
            left = arrowX + placeArrow.width
        }
        //3.1文字
        val textStart = if (arrowDirection == 0) arrowX + arrowPadding else left + arrowPadding
        canvas.drawText(truncateText(changePercent), textStart, canvas.height - textPaint.descent() - getTextCenterOffsetY(), textPaint)
    }

    private fun truncateText(text: String): String {
        // The cap is the width of sampleText. A longer string is trimmed one character at a time
        // until it fits that width minus the "..." width, and then the ellipsis is added.
        val maxTextWidth = textPaint.measureText(sampleText)
        var retText = text
        if (textPaint.measureText(retText) > maxTextWidth) {
            val maxSuffixLength = maxTextWidth - textPaint.measureText("...")
            while (textPaint.measureText(retText) > maxSuffixLength) retText = retText.substring(0, retText.length - 1)
            retText += "..."
        }
        return retText
    }

    companion object {
        private const val TAG = "BestBarChart"
    }

    fun setChartModel(chartModel: BarChartAdapter.BarItem) {
        value = chartModel.value.toFloat()
        percentInTotal = chartModel.percentInTotal
        changePercent = chartModel.changePercent
        label = chartModel.subtitle
        highlighted = chartModel.selected
        arrowDirection = chartModel.arrowDirection
        drawType = chartModel.drawType
        // A relayout is needed because the measured height depends on whether label is null.
        requestLayout()//数值变化重置
    }

    private val marginSize: Int
        get() {
            // Integer truncation can leave the bar one pixel off center.
            return ((lineHeight - barHeight) / 2).toInt()
        }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        return super.onTouchEvent(event)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        Log.i(TAG, MeasureSpec.getMode(widthMeasureSpec).toString())
        // Only an UNSPECIFIED height uses the label height: one row, or 0 when label is null.
        // Other modes use View's default measurement.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            setMeasuredDimension(getDefaultSize(suggestedMinimumWidth, widthMeasureSpec), getLabelHeight())
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }

    private fun getLabelHeight() = if (label == null) 0 else lineHeight.toInt()

    /**
     * 文字是否需要换行显示
     */
    private fun isTextTruncated() = !TextUtils.isEmpty(label) && textPaint.measureText(label!!) > textPaint.measureText("测试数据")

    /**
     * The bar space is the content width minus the label column, the change column, three gaps and
     * arrowPadding. The arrow bitmap's width is not subtracted.
     */
    private fun getBarMaxWidth() = chartWidth - textPaint.measureText(sampleText) - textPaint.measureText("测试数据") - gap * 3 - arrowPadding

    /**
     * The threshold is 10 raw pixels of room beyond the share text's width.
     */
    private fun isBarLongEnough(barLength: Float) = barLength - textPaint.measureText(percentInTotal) > 10

    enum class DrawType {
        TYPE_NORMAL, TYPE_PROFIT_RATE
    }

}
