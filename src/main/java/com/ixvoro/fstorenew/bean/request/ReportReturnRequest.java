/*
 * Identifies one trade for a return by its UUIDs, time and type.
 */
package com.ixvoro.fstorenew.bean.request;

public class ReportReturnRequest {

  public String cashierUUID;
  public Long tradeTime;
  public String uuid;
  public int tradeType; //交易类型（1,消费； 3,退货）
  public String refundUUID;
}
