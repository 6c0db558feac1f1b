package com.ixvoro.fstorenew.bean.request;

public class LineChartMemberRequest {
  public int dateType; //1:本日  2:本月
  public int statisticType;//统计类型：1今日新增，2本月新增，3累计人数，4累计储值
  /**
   * The member chart codes run 1 to 4 and differ from the business chart codes.
   */
  public long startDate;  //开始时间
  public long endDate; //结束时间
}
