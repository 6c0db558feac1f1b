/*
 * One batch edit entry: ids, stock count, string price and version.
 */
package com.ixvoro.fstorenew.bean.request;

public class OnlineBatchItemRequest {
  public Long o2oSkuId;
  public Long saleSkuId;
  public Long onlineStockNum;
  public String salesOnlinePrice;
  public Long version;
}
