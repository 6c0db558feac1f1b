/*
 * Holds an order id, version, status, delivery time and cashier name for one order action.
 */
package com.ixvoro.fstorenew.bean.request;

public class OnlineAcceptOrderRequest {
  public Long orderId; //订单id
  public Long progressDeliveringTime;
  public Long version; //订单版本号
  public int orderStatus; //订单状态
  public String cashierName; //收银员真实姓名

  /**
   * Fields print in alphabetical order, not declaration order. Only cashierName is quoted, so a
   * null name prints as 'null'.
   */
  @Override
  public String toString() {
    return "OnlineAcceptOrderRequest{" +
        "cashierName='" + cashierName + '\'' +
        ", orderId=" + orderId +
        ", orderStatus=" + orderStatus +
        ", progressDeliveringTime=" + progressDeliveringTime +
        ", version=" + version +
        '}';
  }
}
