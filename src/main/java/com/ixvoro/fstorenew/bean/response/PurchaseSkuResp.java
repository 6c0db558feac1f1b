/*
 * One SKU line of a purchase order, with prices and amount kept as text.
 */
package com.ixvoro.fstorenew.bean.response;

public class PurchaseSkuResp {
    public String barcode;//条码
    public String costprice;//采购单价
    public String amount;
    public long itemId;
    public long basicSkuId;
    public String standardName;
    public String standardNum;
    public String skuName;
    public long saleSkuId;
    /**
     * A primitive int count, so 0 when absent.
     */
    public int buynum;
    public String unit;
}
