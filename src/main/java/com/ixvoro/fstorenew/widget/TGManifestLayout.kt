/*
 * Card for one goods manifest with three thumbnail slots, an overflow dot, a summary line, a data
 * line and an acceptance label. Views are looked up once at construction and kept in fields, and
 * the two label colours are resolved once for the acceptance states. showImages first hides every
 * slot and then fills up to three in list order. The summary setters build their sentence from two
 * counts.
 */
package com.ixvoro.fstorenew.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.ixvoro.fstorenew.R.id as ViewIds
import com.ixvoro.fstorenew.R
import com.ixvoro.fstorenew.util.CommonTools
import com.ixvoro.fstorenew.util.image.ImageLoader

class TGManifestLayout @JvmOverloads constructor(
    var mContext: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(mContext, attrs, defStyleAttr) {

    /**
     * Filled as iv1, iv2, iv3; showImages indexes it by position, so it must hold at least three
     * entries.
     */
    var mImageViewList = mutableListOf<ImageView>()
    var mTextColorYellow = mContext.resources.getColor(R.color.color_tg_text_primary)
    var mTextColorGray = mContext.resources.getColor(R.color.colorDefaultGray)
    /**
     * Always assigned in init, so the !! uses below do not fail after construction.
     */
    var tvDot: TextView?
    var tvTotal: TextView?
    var tvData: TextView?

    init {
        val view = LayoutInflater.from(mContext).inflate(R.layout.view_tg_manifest, this, true)

        tvDot = view.findViewById(R.id.tvDot)
        tvTotal = view.findViewById(R.id.tvTotal)
        tvData = view.findViewById(R.id.tvData)
        mImageViewList.add(view.findViewById(R.id.iv1))
        mImageViewList.add(view.findViewById(R.id.iv2))
        mImageViewList.add(view.findViewById(R.id.iv3))
    }

    /**
     * 显示为可验收状态
     */
    fun showAcceptable() {
        findViewById<TextView>(ViewIds.tvAcceptance).text = "去验收"
        findViewById<TextView>(ViewIds.tvAcceptance).setTextColor(mTextColorYellow)
        // setCompoundDrawables draws with the drawable's existing bounds, so bounds are set to its
        // intrinsic minimum size first or it would not appear.
        val drawable = resources.getDrawable(R.mipmap.tg_arrow_right_green).apply {
            setBounds(0, 0, minimumWidth, minimumHeight)
        }
        findViewById<TextView>(ViewIds.tvAcceptance).setCompoundDrawables(null, null, drawable, null)
    }

    /**
     * 显示为已验收状态
     */
    fun showAccepted() {
        findViewById<TextView>(ViewIds.tvAcceptance).text = "已验收"
        findViewById<TextView>(ViewIds.tvAcceptance).setTextColor(mTextColorGray)
        val drawable = resources.getDrawable(R.mipmap.tg_arrow_right_normal).apply {
            setBounds(0, 0, minimumWidth, minimumHeight)
        }
        findViewById<TextView>(ViewIds.tvAcceptance).setCompoundDrawables(null, null, drawable, null)
    }

    /**
     * 显示为待验收样式
     */
    fun setPendingSummary(varieties: Int?, count: Int?) {
        tvTotal!!.text = buildPendingText(varieties, count)
    }

    /**
     * 显示为已验收的样式
     */
    fun setReceivedSummary(varieties: Int?, count: Int?) {
        tvTotal!!.text = buildReceivedText(varieties, count)
    }

    private fun buildPendingText(varieties: Int?, count: Int?): String {
        val builder = StringBuilder()
        // Null counts are appended as the literal text "null"; for example varieties 2 and count 5
        // give "待验收：2种商品，共5件".
        builder.append("待验收：").append(varieties).append("种商品，共").append(count).append("件")
        return builder.toString()
    }

    private fun buildReceivedText(varieties: Int?, count: Int?): String {
        val builder = StringBuilder()
        builder.append("实收：").append(varieties).append("种商品，共").append(count).append("件")
        return builder.toString()
    }

    /**
     * 最多显示3张图片
     */
    fun showImages(data: List<String>?) {
        // Clearing first stops thumbnails from a previous, longer list staying visible.
        hideImages()
        if (!CommonTools.isListEmpty(data)) {
            // The dot marks hidden extras: 5 URLs show three images with the dot visible, while
            // exactly 3 show three with the dot invisible.
            tvDot!!.visibility = if (data!!.size > 3) View.VISIBLE else View.INVISIBLE
            for ((index, item) in data.withIndex()) {
                if (index < 3) {
                    val imageView: ImageView? = mImageViewList[index]
                    if (imageView != null) {
                        imageView.visibility = View.VISIBLE
                        ImageLoader.display(mContext, item, imageView)
                    }
                } else {
                    // Returning here ends the method once the fourth item is reached, because
                    // nothing after the loop remains to run.
                    return
                }
            }
        } else {
            // For a null or empty list all three slots stay hidden.
            tvDot!!.visibility = View.INVISIBLE
        }
    }

    private fun hideImages() {
        for (iv in mImageViewList) {
            // INVISIBLE rather than GONE keeps each slot's space, so the row's layout does not
            // shift.
            iv.visibility = View.INVISIBLE
        }
    }

    fun showData(data: String?) {
        // The line is made visible even for null data, which shows it empty.
        tvData!!.visibility = View.VISIBLE
        tvData!!.text = data
    }

}
