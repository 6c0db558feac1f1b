/*
 * Receiving request for one order, where skuActivities carries TGMenifestDetailSku entries so that
 * each SKU's delivered count can be checked.
 */
package com.ixvoro.fstorenew.bean.request;

import com.ixvoro.fstorenew.bean.response.tuangou.TGMenifestDetailSku;

import java.util.List;

public class TGRecevingRequest {
    public long storeOrderId;//第三方订单id
    public List<TGMenifestDetailSku> skuActivities;//急速送发货成功时传skuActivities，用于校验每个sku的发货件数，每个SKU对象属性结构为：{deliverNum:发货件数, skuActivityId: 第三方活动sku_id}
}
