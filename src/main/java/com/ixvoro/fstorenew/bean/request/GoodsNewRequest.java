/*
 * Wraps one SKU info object together with a UUID string.
 */
package com.ixvoro.fstorenew.bean.request;

public class GoodsNewRequest {

  public SkuInfoModel skuInfo;
  public String uuid;
}
