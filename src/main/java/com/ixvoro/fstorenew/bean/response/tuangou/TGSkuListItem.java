package com.ixvoro.fstorenew.bean.response.tuangou;

/**
 * Prices are primitives, so a missing value reads as 0.
 */
public class TGSkuListItem {
    public String skuName;//商品名称
    public long num;//订单商品数量
    public long skuActivityId;//sku活动ID
    public double salePrice;//价格
    public double sum;//总价
    public long pickNum;
}
