/*
 * Holds the cashier name, finish time, order id, status and version for one order update.
 */
package com.ixvoro.fstorenew.bean.request;

public class OnlineConsumerRefuseRequest {
  /**
   * 用户姓名
   */
  public String cashierName;
  /**
   *完成时间
   */
  public Long finishTime;
  /**
   * 订单id
   */
  public Long orderId;
  /**
   * 订单状态 -3
   */
  public int orderStatus;
  /**
   * 版本号
   */
  public Long version;

  /**
   * Fields print in declaration order, and only cashierName is quoted.
   */
  @Override
  public String toString() {
    return "OnlineConsumerRefuseRequest{" +
        "cashierName='" + cashierName + '\'' +
        ", finishTime=" + finishTime +
        ", orderId=" + orderId +
        ", orderStatus=" + orderStatus +
        ", version=" + version +
        '}';
  }
}
