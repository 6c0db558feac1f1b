/*
 * One product row holding name, ids, barcode, price text and integer stock.
 */
package com.ixvoro.fstorenew.bean.response;

public class GoodsModel {

    public String skuName;
    public String storeSkuId;
    public String barCode;
    public String salesPrice;
    public int stockNum;
    public String skuCode;
}
