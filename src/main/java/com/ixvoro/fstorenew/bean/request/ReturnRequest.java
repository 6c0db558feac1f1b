/*
 * Bundles cart lines, payment entries, a nullable Double total and two UUIDs.
 */
package com.ixvoro.fstorenew.bean.request;

import java.util.List;

public class ReturnRequest {
  public String cashierUUID;
  public String tradeUUID;
  public List<CartSkuRequest> skuList;
  public Double totalPrice;
  public List<PayMethodRequest> payMethodList;
}
