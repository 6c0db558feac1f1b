/*
 * Holds store details: image URL, id, name, a version string, phone and an address split into five
 * parts.
 */
package com.ixvoro.fstorenew.bean.response.tuangou;

/**
 * 文件描述：团购 首页:storeInfo
 */

public class TGStoreInfoResponse {

    public String imageUrl;
    public Long storeId;//门店ID
    public String storeName;//门店名字
    public String version;//版本v4支持团购
    public String province;
    public String city;
    public String district;
    public String street;
    public String detailAddress;
    public String phone;

}
