/*
 * Single-field holder carrying a store SKU id, typed as a string.
 */
package com.ixvoro.fstorenew.bean.request;

public class GoodsDetailsRequest {
  public String storeSkuId;
}
