/*
 * Holds order-level confirmation values such as amount, status, pay mode and version, plus a list
 * of detail lines.
 */
package com.ixvoro.fstorenew.bean.request;

import java.util.List;

/**
 * 订单发货(到店自提订单确认)
 *
 */

public class OnlineConfirmOrderRequest {
  /**
   * 实际付款金额
   */
  public Double actualAmount;
  /**
   * 收银员名字
   */
  public String cashierName;
  /**
   * 完成时间
   */
  public Long finishTime;
  /**
   * 配送信息
   */
  public String orderDeliveringNum;
  /**
   * 订单id
   */
  public Long orderId;
  /**
   * 订单状态
   */
  public int orderStatus;
  /**
   * 付款方式
   */
  public int payMode;
  /**
   * 版本号
   */
  public Long version;

  /**
   * Each entry carries its own delivered quantity, prices and updater for one detail line.
   */
  public List<OnlineConfirmDetailsRequest> orderDetails;

  /**
   * Fields print alphabetically with orderDetails last. The list prints through its toString,
   * which for standard lists calls each item's toString; a null list prints as null.
   */
  @Override
  public String toString() {
    return "OnlineConfirmOrderRequest{" +
        "actualAmount=" + actualAmount +
        ", cashierName='" + cashierName + '\'' +
        ", finishTime=" + finishTime +
        ", orderDeliveringNum='" + orderDeliveringNum + '\'' +
        ", orderId=" + orderId +
        ", orderStatus=" + orderStatus +
        ", payMode=" + payMode +
        ", version=" + version +
        ", orderDetails=" + orderDetails +
        '}';
  }
}
