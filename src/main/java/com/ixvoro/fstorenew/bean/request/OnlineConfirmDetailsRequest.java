/*
 * Describes one order detail line: the delivered quantity, bar code, detail id, cost and price
 * strings, and the updater name.
 */
package com.ixvoro.fstorenew.bean.request;

public class OnlineConfirmDetailsRequest {
  /**
   * 实际配送数量
   */
  public Long actualDeliveringNum;
  /**
   * 条形码
   */
  public String barCode;
  /**
   * 订单明细id
   */
  public Long orderDetailId;
  /**
   * 成本
   */
  public String profit;
  /**
   * 销售价格
   */
  public String salesPrice;
  /**
   * 操作人
   */
  public String updater;

  /**
   * Only barCode and updater are quoted; profit and salesPrice are strings but print unquoted.
   */
  @Override
  public String toString() {
    return "OnlineConfirmDetailsRequest{" +
        "actualDeliveringNum=" + actualDeliveringNum +
        ", barCode='" + barCode + '\'' +
        ", orderDetailId=" + orderDetailId +
        ", profit=" + profit +
        ", salesPrice=" + salesPrice +
        ", updater='" + updater + '\'' +
        '}';
  }
}
