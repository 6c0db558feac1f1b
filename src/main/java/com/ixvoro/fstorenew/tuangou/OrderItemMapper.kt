/*
 * Flattens a list of orders into one list of rows, reusing the order response type as the row type
 * and telling rows apart by itemType: 1 for a header, 0 for a SKU and 2 for a footer.
 * flattenOrders walks the orders in order. For each order it appends a header row from
 * buildHeader, one row per SKU from buildSkuItems, then a footer row from buildFooter. Each row
 * copies only the fields its kind shows, plus orderId and orderStatus.
 */
package com.ixvoro.fstorenew.tuangou

import com.ixvoro.fstorenew.bean.response.tuangou.TGOrderListResponse
import com.ixvoro.fstorenew.bean.response.tuangou.TGSkuListItem
import com.ixvoro.fstorenew.util.CommonTools

class OrderItemMapper {
    companion object {
        /**
         * 将列表按照订单拆分为收货码头部、商品项和底部信息
         */
        fun flattenOrders(listBeans: List<TGOrderListResponse>?): List<TGOrderListResponse> {
            // A null input gives an empty list, not null. Two orders with 3 SKUs and with none
            // give 7 rows: header, 3 SKU rows, footer, header, footer.
            val temp = ArrayList<TGOrderListResponse>()
            if (listBeans == null) {
                return temp
            }
            for (listBean in listBeans) {
                // 构造订单头部
                temp.add(buildHeader(listBean))

                // 构造Item
                if (!CommonTools.isListEmpty(listBean.skuList)) {
                    // This writes pickNum into the caller's own SKU beans. It must run before
                    // buildSkuItems, which copies pickNum from them.
                    if (listBean.orderStatus == 19) {
                        // 状态为19时拣货数默认等于购买数
                        for (skuBean in listBean.skuList) {
                            skuBean.pickNum = skuBean.num
                        }
                    }
                    temp.addAll(buildSkuItems(listBean.orderId, listBean.skuList, listBean.orderStatus))
                }

                // 构造订单底部
                temp.add(buildFooter(listBean))
            }
            return temp
        }

        fun buildHeader(listBean: TGOrderListResponse): TGOrderListResponse {
            val header = TGOrderListResponse()
            header.itemType = 1
            header.deliveryCode = listBean.deliveryCode
            header.orderStatus = listBean.orderStatus
            header.orderId = listBean.orderId
            return header
        }

        fun buildFooter(listBean: TGOrderListResponse): TGOrderListResponse {
            val footer = TGOrderListResponse()
            footer.itemType = 2
            footer.orderStatus = listBean.orderStatus
            footer.orderId = listBean.orderId
            footer.consigneeName = listBean.consigneeName
            footer.consigneePhone = listBean.consigneePhone
            footer.createTimeStr = listBean.createTimeStr
            footer.finishTimeStr = listBean.finishTimeStr
            footer.closeTimeStr = listBean.closeTimeStr
            return footer
        }

        fun buildSkuItems(orderId: Long?, skuList: List<TGSkuListItem>?, orderStatus: Int): List<TGOrderListResponse> {
            val items = ArrayList<TGOrderListResponse>()
            var index = 0
            if (skuList != null) {
                for (skuBean in skuList) {
                    val item = TGOrderListResponse()
                    item.itemType = 0
                    item.skuActivityId = skuBean.skuActivityId
                    item.num = skuBean.num
                    item.salePrice = skuBean.salePrice
                    item.skuName = skuBean.skuName
                    item.sum = skuBean.sum
                    item.pickNum = skuBean.pickNum
                    // A null orderId becomes 0 on SKU rows only; header and footer rows copy it
                    // unchanged.
                    item.orderId = orderId ?: 0L
                    // True only on the last SKU row: with 3 SKUs, index 2 gives 3 == 2 + 1.
                    item.isEnd = skuList.size == index + 1
                    item.orderStatus = orderStatus
                    items.add(item)
                    index++
                }
            }
            return items
        }
    }

}
