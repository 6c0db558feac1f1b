/*
 * Identifies one store SKU by its ids plus a version number.
 */
package com.ixvoro.fstorenew.bean.request;

public class SkuPutAwayRequest {
  public long storeSkuId;
  public long version;
  public long saleSkuId;
}
