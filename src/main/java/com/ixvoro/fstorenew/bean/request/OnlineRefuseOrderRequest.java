/*
 * Holds the cashier name, order id, status, refuse reason, refuse time and version for one order.
 */
package com.ixvoro.fstorenew.bean.request;

public class OnlineRefuseOrderRequest {
  /**
   * 操作人(收银员真实姓名)
   */
  public String cashierName;
  /**
   * 订单id
   */
  public Long orderId;
  /**
   * 拒绝或接单状态
   */
  public int orderStatus;
  /**
   * 拒绝原因
   */
  public String refuseReason;
  /**
   * 商家拒单时间
   */
  public Long shopRefuseTime;
  /**
   * 订单版本号
   */
  public Long version;

  /**
   * Fields print in declaration order, and only the two strings, cashierName and refuseReason, are
   * quoted.
   */
  @Override
  public String toString() {
    return "OnlineRefuseOrderRequest{" +
        "cashierName='" + cashierName + '\'' +
        ", orderId=" + orderId +
        ", orderStatus=" + orderStatus +
        ", refuseReason='" + refuseReason + '\'' +
        ", shopRefuseTime=" + shopRefuseTime +
        ", version=" + version +
        '}';
  }
}
