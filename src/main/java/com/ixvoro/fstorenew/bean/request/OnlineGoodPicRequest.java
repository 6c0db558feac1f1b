/*
 * Pairs a sale SKU id with a start and length paging window.
 */
package com.ixvoro.fstorenew.bean.request;

public class OnlineGoodPicRequest {
  public Long saleSkuId;
  public int start;
  public int length;
}
