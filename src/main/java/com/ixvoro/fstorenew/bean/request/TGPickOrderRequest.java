/*
 * Reports picking for one order: its delivery id, a status code and one TGSkuItem count per SKU.
 */
package com.ixvoro.fstorenew.bean.request;

import java.util.List;

public class TGPickOrderRequest {
    public long orderId;//第三方订单id
    public long orderDeliverNum;//配送单Id
    public int orderStatus;//关单状态(1已拣货 2已发货
    public List<TGSkuItem> skuList;
}
