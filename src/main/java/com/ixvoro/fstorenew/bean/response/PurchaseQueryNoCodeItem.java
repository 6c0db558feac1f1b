/*
 * One SKU found by a purchase search without a barcode.
 */
package com.ixvoro.fstorenew.bean.response;

public class PurchaseQueryNoCodeItem {
    public long storeSkuId;
    public String skuName;
    public String costPrice;
    public String barCode;
    public String skuCode;
}
