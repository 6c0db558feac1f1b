/*
 * SMS request data for one order, with store name, recipient, delivery time text and store id.
 */
package com.ixvoro.fstorenew.bean.request;

public class TGSmsRequest {
    public long orderId;//第三方订单id
    public String storeName;//门店名称
    public String memberName;//用户收货人
    public String deliveryTime;//配送时间
    public Long storeId;
}
