/*
 * A page of online orders plus the pending and received order counts.
 */
package com.ixvoro.fstorenew.bean.response;

import java.util.List;

/**
 * 线上订单列表信息
 */
public class OnlineOrderListResponse {
    public List<OnlineOrderResponse> list ;
    public int pendingOrderNum;// " -待接单数量
    public int receivedOrderNum;//": "  - 已接单数量
    /**
     * Prints the counts and the list, which formats each OnlineOrderResponse through its own
     * toString.
     */
    @Override
    public String toString() {
        return "OnlineOrderListResponse{" +
                "list=" + list +
                ", pendingOrderNum=" + pendingOrderNum +
                ", receivedOrderNum=" + receivedOrderNum +
                '}';
    }

}
