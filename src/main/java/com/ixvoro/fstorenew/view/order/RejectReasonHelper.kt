/*
 * Builds the reject-reason choice dialog and offers shared helpers for online orders. These
 * helpers turn status and pay-type codes into labels and convert order detail lines into confirm
 * requests with totals. showRejectDialog passes its items to the dialog as JSON under the "list"
 * key of the arguments bundle. The caller is left to show the returned dialog.
 */
package com.ixvoro.fstorenew.view.order

import android.os.Bundle
import com.ixvoro.fstorenew.bean.OrderDetailTransformModel
import com.ixvoro.fstorenew.bean.request.OnlineConfirmDetailsRequest
import com.ixvoro.fstorenew.bean.response.OnlineOrderDetailResponse
import com.ixvoro.fstorenew.config.SPConfig
import com.ixvoro.fstorenew.util.CommonTools
import com.ixvoro.fstorenew.util.GsonHelper
import com.ixvoro.fstorenew.widget.ListChooseDialog

//拒绝原因选择框帮助类
class RejectReasonHelper {
    /**
     * Replaced on each showRejectDialog call, so only the most recent dialog is kept.
     */
    private lateinit var mRejectDialog:ListChooseDialog
    private val rejectReasons = arrayOf("超出配送范围","商品暂时缺货","无法及时送达","取消")

    fun showRejectDialog(): ListChooseDialog {
        val rejectCategoryItems = ArrayList<ListChooseDialog.ChooseItem>()
        mRejectDialog = ListChooseDialog().setCancelableOnTouchOutside()
        // Each item's id is its array index. For example, the second reason gets id 1, so a chosen
        // id maps straight back into rejectReasons, and the last entry is id 3.
        for(i in rejectReasons.indices){
            val item = ListChooseDialog.ChooseItem().apply {
                id = i.toLong()
                name = rejectReasons[i]
            }
            rejectCategoryItems.add(item)
        }
        val bundle = Bundle()
        bundle.putString("list", GsonHelper.getGson().toJson(rejectCategoryItems))
        mRejectDialog.arguments = bundle
        return mRejectDialog
    }

    companion object{
        /**
         * Mutable flag shared through the companion object and not read in this class.
         */
        var rejectFlag = false


        /**
         * 获取订单交易状态 0待接单、1已接单、2用户取消、3用户拒收、4商家拒单、5交易完成
         */
        fun getOrderStatusText(orderStatus: Int): String {
            var status = ""
            // Any code outside 0 to 5 yields an empty string.
            when (orderStatus) {
                0 -> status = "待接单"
                1 -> status = "已接单"
                2 -> status = "用户取消"
                3 -> status = "用户拒收"
                4 -> status = "商家拒单"
                5 -> status = "交易完成"
            }
            return status
        }

        /**
         * 获取付款方式 0货到付款、1微信支付
         */
        fun getPayTypeText(payType: Int): String {
            var status = ""
            // Any code other than 0 or 1 yields an empty string.
            when (payType) {
                0 -> status = "货到付款"
                1 -> status = "微信支付"
            }
            return status
        }


        /**
         * Each detail line becomes a request stamped with the current user as updater.
         * totalQuantity sums actualDeliveringNum: lines of 2 and 3 give 5. Prices are summed
         * through CommonTools.addMoney with argument 2 rather than plain Double addition. An empty
         * list returns 0, no items and 0.0.
         */
        fun transformOrderDetails(list: List<OnlineOrderDetailResponse>): OrderDetailTransformModel {
            var items: MutableList<OnlineConfirmDetailsRequest> = ArrayList()
            var totalQuantity: Long = 0
            var totalTotalPrice: Double = 0.0
            for (i in list.indices) {
                val item = OnlineConfirmDetailsRequest()
                item.actualDeliveringNum = list[i].actualDeliveringNum
                item.barCode = list[i].barCode
                item.orderDetailId = list[i].orderDetailId
                item.profit = list[i].profit
                item.salesPrice = list[i].salesPrice
                // The login info is read again for every line.
                item.updater = SPConfig.getInstance().loginInfo.userName

                items.add(item)

                totalQuantity += list[i].actualDeliveringNum
                totalTotalPrice = CommonTools.addMoney(
                    totalTotalPrice,
                    list[i].totalSalesPrice.toDouble(),
                    2
                )
            }
            return OrderDetailTransformModel(totalQuantity, items, totalTotalPrice)
        }
    }
}
