/*
 * A compound LinearLayout that inflates view_online_good_info_view into itself when constructed
 * and fills its text fields from an OnlineGoodDetailResponse in setValue. Name, category, spec,
 * unit and stock go through TextBinder.setTextOrDash. Price is handled here instead: "--" when
 * empty, otherwise a ¥-prefixed value.
 */
package com.ixvoro.fstorenew.view.online.widget

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import com.ixvoro.fstorenew.R
import com.ixvoro.fstorenew.bean.response.OnlineGoodDetailResponse
import com.ixvoro.fstorenew.util.TextBinder
import kotlinx.android.synthetic.main.view_online_good_info_view.view.*

class OnlineGoodInfoView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    var mContext: Context? = context

    init {
        inflateView()
    }

    private fun inflateView() {
        // attachToRoot is true, so the inflated children sit under this view and the synthetic
        // accessors such as tvGoodName resolve against it. This runs in init, before any setValue
        // call.
        LayoutInflater.from(mContext).inflate(R.layout.view_online_good_info_view, this, true)
    }

    fun setValue(model: OnlineGoodDetailResponse) {
        TextBinder.setTextOrDash(tvGoodName, model.skuName)
        TextBinder.setTextOrDash(tvCategory, model.categoryName)
        TextBinder.setTextOrDash(tvSpecification, model.standardName)
        TextBinder.setTextOrDash(tvUnit, model.unit)
        // A null stockNum passes null, so the helper decides what to show.
        TextBinder.setTextOrDash(tvInventory, model.stockNum?.toString())
        if (TextUtils.isEmpty(model.salesprice)) {
            tvPrice.text = "--"
        } else {
            tvPrice.text = "¥${model.salesprice}"
        }
    }
}
