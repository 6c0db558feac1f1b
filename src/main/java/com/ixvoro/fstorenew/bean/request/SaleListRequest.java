/*
 * Keyword, status, time and category filters. Paging defaults to start 0 and length 20.
 */
package com.ixvoro.fstorenew.bean.request;

import java.util.List;

public class SaleListRequest {
  public String skuKey;
  public String skuStatus;
  public Long startTime;
  public Long endTime;
  public Integer start = 0;
  public Integer length = 20;
  public List<String> categoryCodes;
}
