/*
 * Holds the number of distinct SKU kinds in a store.
 */
package com.ixvoro.fstorenew.bean.response;

public class StoreGoodTotalCountResponse {
    public long skuKindCount; // 商品种类数

}
