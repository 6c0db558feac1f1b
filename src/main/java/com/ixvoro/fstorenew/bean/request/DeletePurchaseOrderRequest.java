/*
 * Single-field holder carrying one purchase order id as a primitive long.
 */
package com.ixvoro.fstorenew.bean.request;

public class DeletePurchaseOrderRequest {
  public long purchaseOrderId;
}
