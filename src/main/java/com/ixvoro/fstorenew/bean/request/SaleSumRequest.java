/*
 * Keyword, status, time and category filters, matching SaleListRequest but without paging.
 */
package com.ixvoro.fstorenew.bean.request;

import java.util.List;

public class SaleSumRequest {
  public String skuKey;
  public String skuStatus;
  public Long startTime;
  public Long endTime;
  public List<String> categoryCodes;
}
