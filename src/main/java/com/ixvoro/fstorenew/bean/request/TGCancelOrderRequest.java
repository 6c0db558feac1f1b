/*
 * Cancel request for one order, where closeWay starts at 17 unless the caller sets another value.
 */
package com.ixvoro.fstorenew.bean.request;

public class TGCancelOrderRequest {
    public long orderId;//第三方订单id
    public int closeWay = 17;//关单原因
}
