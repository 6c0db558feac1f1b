/*
 * Time range, pay mode and cashier filters. Paging defaults to start 0 and length 20.
 */
package com.ixvoro.fstorenew.bean.request;

import java.util.List;

public class ReportListRequest {
  public Long startTime;
  public Long endTime;
  public List<String> payModes;
  public Integer start = 0;
  public Integer length = 20;
  public List<String> cashierId;

}
