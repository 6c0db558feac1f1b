package com.ixvoro.fstorenew.bean.request;

public class TGUpdataOrderStatusRequest {
    public long orderId;//第三方订单id
    /**
     * Only 1, 2 and 7 are listed as valid statuses.
     */
    public int orderStatus;//1已拣货 2已发货 7拒收
}
