/*
 * One SKU line in a pick request, giving its activity id, quantity and picked quantity.
 */
package com.ixvoro.fstorenew.bean.request;

public class TGSkuItem {
    public long skuActivityId;
    public long num;//sku数量
    public long pickNum;//已拣货数量
}
