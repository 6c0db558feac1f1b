package com.ixvoro.fstorenew.bean.request;

public class BarChartGoodsRequest {
  public int dateType; //1:本日  2:本月
  public int statisticType;//统计类型：1客单价，2总访客量，3转换率
  /**
   * Start and end are primitive longs, so an unset one is sent as 0.
   */
  public long startDate;  //开始时间
  public long endDate; //结束时间
}
