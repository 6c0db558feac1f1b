/*
 * Login result holding the user id, token, names, store codes and service store id, plus the
 * member growth, store payment and point switches as ints.
 */
package com.ixvoro.fstorenew.bean.response;

public class LoginInfoModel {
    public long id;
    public String token;
    public String userName;
    public String areaCode; //lv2StoreCode
    public String shopName; //门店名称， lv2StoreName
    public Long cStoreId; // 门店服务ID，lv2ServiceStoreId

    /**
     * 会员成长配置
     */
    public int memberGrowth;

    /**
     * 门店支付配置
     */
   public  int storePayment;
    /**
     * 积分开关配置
     */
    public int pointState;

    /**
     * Held as a string, so any type check against it compares text rather than a number.
     */
    public String lv1StoreType; // 门店类型  1 前置仓

}
