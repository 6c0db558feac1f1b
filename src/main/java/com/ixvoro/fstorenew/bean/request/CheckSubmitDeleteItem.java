/*
 * Pairs a sale SKU id with an item id; both default to zero.
 */
package com.ixvoro.fstorenew.bean.request;

public class CheckSubmitDeleteItem {
  public long saleSkuId;
  public long itemId;
}
