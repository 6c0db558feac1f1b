/*
 * Request carrying one nullable order id whose store order detail is wanted.
 */
package com.ixvoro.fstorenew.bean.request;

public class StoreOrderDetailRequest {
    public Long storeOrderId;//第三方订单id
}
