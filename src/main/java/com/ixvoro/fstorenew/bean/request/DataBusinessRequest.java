package com.ixvoro.fstorenew.bean.request;

public class DataBusinessRequest {
  public int dateType; //1:本日  2:本月
  /**
   * These are the same date fields as the chart requests, without a statistic type.
   */
  public long startDate;  //开始时间
  public long endDate; //结束时间
}
