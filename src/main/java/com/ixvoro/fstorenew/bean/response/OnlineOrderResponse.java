/*
 * Summary of one online order as listed: address, delivery time, code, ids, status codes, payment
 * mode, total cost, profit and sales as text, updater and version.
 */
package com.ixvoro.fstorenew.bean.response;

public class OnlineOrderResponse {
    public  String  address;//":" - 配送地址
    public  String  deliverTime;//":" - 配送时间
    public  String  orderCode;//":" - 订单编号
    /**
     * Held as a String here, while OnlineOrderDetailListResponse carries the same count as an int,
     * so compare or sum only after parsing.
     */
    public  String  orderDeliveringNum;//":" - 待配送数量
    public  Long    orderId;//":0," - 订单Id
    public  int     orderStatus;//":1," - 下单状态 1：待接单；2：待收货；3：已收货；4：已拒单
    /**
     * Boxed Long, so a missing timestamp is null.
     */
    public  Long    orderTime;//":0," - 下单时间 时间戳
    public  int     payMode;//":1, " - 支付方式：1-微信支付 2：钱包支付
    public  int     payStatus;//":0 " - 支付状态 1：未支付；2：已支付；3：退款成功 4：已取消支付
    /**
     * The three totals are Strings, so arithmetic on them needs parsing first.
     */
    public  String  totalCostPrice;//": 2222.00," - 订单的商品总成本价
    public  String  totalProfit;//": 21.0," - 订单的商品总利润
    public  String  totalSalesPrice;//": 2222.00," - 订单的商品总售价
    public  String  updater;//":" - 更新人
    public  Long  version;//":" - 版本号

    /**
     * Prints every field, quoting the String ones.
     */
    @Override
    public String toString() {
        return "OnlineOrderResponse{" +
                "address='" + address + '\'' +
                ", deliverTime='" + deliverTime + '\'' +
                ", orderCode='" + orderCode + '\'' +
                ", orderDeliveringNum='" + orderDeliveringNum + '\'' +
                ", orderId=" + orderId +
                ", orderStatus=" + orderStatus +
                ", orderTime=" + orderTime +
                ", payMode=" + payMode +
                ", payStatus=" + payStatus +
                ", totalCostPrice='" + totalCostPrice + '\'' +
                ", totalProfit='" + totalProfit + '\'' +
                ", totalSalesPrice='" + totalSalesPrice + '\'' +
                ", updater='" + updater + '\'' +
                ", version=" + version +
                '}';
    }
}
