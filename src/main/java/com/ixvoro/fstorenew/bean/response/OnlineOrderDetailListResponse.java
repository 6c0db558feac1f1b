/*
 * Header of one online order, together with its goods lines in list. It holds address, consignee,
 * times, code, ids, status codes, payment mode, reason, remark, amount and version. toString
 * prints the header and, through the list, every line in one string.
 */
package com.ixvoro.fstorenew.bean.response;

import java.util.List;

/**
 * 线上订单信息内容
 */
public class OnlineOrderDetailListResponse {
    /**
     * Each element is one goods line of this order. The list stays null if the payload has none.
     */
    public List<OnlineOrderDetailResponse> list;//":[" - 线上订单商品
    public String address; //": " - 配送地址
    public String consigneeName;//": " - 购买姓名
    public String consigneePhone;//": " - 配送电话
    public String deliverTime;//": " - 配送时间
    public String orderCode;//": " - 订单编号
    public int orderDeliveringNum;//": 0, " - 待配送数量
    public Long orderId;//": 0, " - 订单Id
    public int orderStatus;//": 1 " - 下单状态 1：待接单；2：待收货；3：已收货；4：已拒单
    /**
     * Boxed, so a missing order time stays null instead of 0. Code that unboxes it must check for
     * null first.
     */
    public Long orderTime;//":null, " - 下单时间
    public int payMode;//": 1,  " - 支付方式：1-微信支付 2：钱包支付
    public int payStatus;//": 0 " - 支付状态 1：未支付；2：已支付；3：退款成功 4：已取消支付
    public String refuseReason;//": " - 拒单原因
    public String remark;//": " - 订单备注
    /**
     * The order amount is carried as a String and must be parsed before any sum or comparison.
     */
    public String totalSalesPrice;//": 1111.0 " - 线上订单实际金额
    public Long version;//" - 版本号


    /**
     * Appending list calls the list's own toString, which in turn calls
     * OnlineOrderDetailResponse.toString on each element. A null list prints as "null".
     */
    @Override
    public String toString() {
        return "OnlineOrderDetailListResponse{" +
                "list=" + list +
                ", address='" + address + '\'' +
                ", consigneeName='" + consigneeName + '\'' +
                ", consigneePhone='" + consigneePhone + '\'' +
                ", deliverTime='" + deliverTime + '\'' +
                ", orderCode='" + orderCode + '\'' +
                ", orderDeliveringNum=" + orderDeliveringNum +
                ", orderId=" + orderId +
                ", orderStatus=" + orderStatus +
                ", orderTime=" + orderTime +
                ", payMode=" + payMode +
                ", payStatus=" + payStatus +
                ", refuseReason='" + refuseReason + '\'' +
                ", remark='" + remark + '\'' +
                ", totalSalesPrice='" + totalSalesPrice + '\'' +
                ", version=" + version +
                '}';
    }

}
