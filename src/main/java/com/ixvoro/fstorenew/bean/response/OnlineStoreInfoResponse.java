/*
 * Settings and address of the online store: business hours, location parts, ids, stock flag,
 * service area, name, starting price, image, status, phone and version. toString prints all of
 * them.
 */
package com.ixvoro.fstorenew.bean.response;

public class OnlineStoreInfoResponse {
    /**
     * Hours are kept as strings, not parsed times.
     */
    public String businessEndTime; //": "21:00",//" - 服务结束时间
    public String businessStartTime; //": "08:00", 营业开始时间
    public String city;
    public String county;
    public String detailAddress;
    public Long   o2oUserId;
    /**
     * Boxed Integer, so an absent value stays null. Unboxing it without a check throws
     * NullPointerException.
     */
    public Integer  onlineStockAvailable; //":1线上商品库存可用 线上商品库存可用1：可用，0：不可用
    public String province;
    public String serviceArea; //": "300M",//配送区域",
    public String shopName;
    public String startingPrice; //": 1,
    public Long  storeId;
    public String storeImageUrl;
    /**
     * Boxed like onlineStockAvailable, so null means not supplied.
     */
    public Integer storeStatus; //": 1// " - 店铺状态：0-关闭；1-开启
    public String telephoneNumber;
    public String township;
    public Long   version; //": 0


    /**
     * Boxed nulls print as "null" here rather than throwing.
     */
    @Override
    public String toString() {
        return "OnlineStoreInfoResponse{" +
                "businessEndTime='" + businessEndTime + '\'' +
                ", businessStartTime='" + businessStartTime + '\'' +
                ", city='" + city + '\'' +
                ", county='" + county + '\'' +
                ", detailAddress='" + detailAddress + '\'' +
                ", o2oUserId=" + o2oUserId +
                ", onlineStockAvailable=" + onlineStockAvailable +
                ", province='" + province + '\'' +
                ", serviceArea='" + serviceArea + '\'' +
                ", shopName='" + shopName + '\'' +
                ", startingPrice='" + startingPrice + '\'' +
                ", storeId=" + storeId +
                ", storeImageUrl='" + storeImageUrl + '\'' +
                ", storeStatus=" + storeStatus +
                ", telephoneNumber='" + telephoneNumber + '\'' +
                ", township='" + township + '\'' +
                ", version=" + version +
                '}';
    }
}
