package com.ixvoro.fstorenew.bean.request;

public class LineChartBusinessRequest {
  public int dateType; //1:本日  2:本月
  /**
   * statisticType uses the same 1 to 3 codes as BarChartGoodsRequest.
   */
  public int statisticType;//1客单价，2总访客量，3转换率
  public long startDate=2;  //开始时间
  public long endDate=1; //结束时间
}
