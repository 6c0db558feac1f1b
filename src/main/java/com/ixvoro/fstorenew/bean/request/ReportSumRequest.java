/*
 * Time range plus pay mode and cashier lists for a summary.
 */
package com.ixvoro.fstorenew.bean.request;

import java.util.List;

public class ReportSumRequest {
  public Long startTime;
  public Long endTime;
  public List<String> payModes;
  public List<String> cashiers;
}
