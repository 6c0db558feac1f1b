/*
 * Adds a nullable shortCutId to the inherited skuInfo and uuid fields.
 */
package com.ixvoro.fstorenew.bean.request;

public class NoCodeSkuNewReq extends GoodsNewRequest {
  public Long shortCutId;
}
