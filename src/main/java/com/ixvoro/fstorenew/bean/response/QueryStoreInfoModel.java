/*
 * Store code, name and address returned by a store info query.
 */
package com.ixvoro.fstorenew.bean.response;

public class QueryStoreInfoModel {
    /**
     * 店铺编码
     */
    public String storeCode;

    /**
     * 店铺名称
     */
    public String shopName;

    /**
     * 店铺地址
     */
    public String storeAddress;
}
