/*
 * Request naming the single order whose detail is wanted.
 */
package com.ixvoro.fstorenew.bean.request;

public class TGOrderDetailRequest {
    public long orderId;/*第三方订单id*/
}
