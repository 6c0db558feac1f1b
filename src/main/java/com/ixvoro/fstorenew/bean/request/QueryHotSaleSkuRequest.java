/*
 * Paging window whose start defaults to 0 and length to 20.
 */
package com.ixvoro.fstorenew.bean.request;

public class QueryHotSaleSkuRequest {
  public long start;
  public long length = 20;
}
