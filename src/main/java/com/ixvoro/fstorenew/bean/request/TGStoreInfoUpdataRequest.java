/*
 * Update payload for a store profile, with address parts, phone, image URL and name, sent along
 * with a version string and a nullable store id.
 */
package com.ixvoro.fstorenew.bean.request;

public class TGStoreInfoUpdataRequest {
    public String version;//版本号
    public Long storeId;
    public String city;
    public String province;
    public String district;
    public String street;
    public String detailAddress;
    public String phone;
    public String imageUrl;//图片URL
    public String storeName;//门店名
}
