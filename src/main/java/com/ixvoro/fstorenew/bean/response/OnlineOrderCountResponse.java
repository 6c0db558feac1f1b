/*
 * Summary counters for the online store: review and account status flags, order counts, and total
 * sales.
 */
package com.ixvoro.fstorenew.bean.response;

public class OnlineOrderCountResponse {
    public int onlineGoodsStatus;//: 0, //0商品未审核 1商品已审核
    public int onlineStoreInfoStatus;//: 1,//0信息未审核 //1信息已审核
    public int onlineStoreStatus;//: 0,//0审核未开户 //1已开户
    public int orderNum;//: 0,//累计订单
    public int pendingOrderNum;//: 0,//累计待接单
    public int receivedOrderNum;//: 0,//累计已接单
    /**
     * Kept as text rather than a number, so callers must parse it before doing arithmetic.
     */
    public String totalSales;//累计销售额


    /**
     * Prints every field, with totalSales unquoted even though it is a String.
     */
    @Override
    public String toString() {
        return "OnlineOrderCountResponse{" +
                "onlineGoodsStatus=" + onlineGoodsStatus +
                ", onlineStoreInfoStatus=" + onlineStoreInfoStatus +
                ", onlineStoreStatus=" + onlineStoreStatus +
                ", orderNum=" + orderNum +
                ", pendingOrderNum=" + pendingOrderNum +
                ", receivedOrderNum=" + receivedOrderNum +
                ", totalSales=" + totalSales +
                '}';
    }
}
