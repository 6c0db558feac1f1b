/*
 * Pairs one operationType with a single SKU parameter entry holding ids and version.
 */
package com.ixvoro.fstorenew.bean.request;

/**
 * 在售、暂存、下架
 */

public class OnlineUpdateStatusRequest {
  /**
   * operationType : 2
   * skuParam : {"o2oSkuId":150,"saleSkuId":6,"version":1570763634816}
   */

  public int operationType;
  public OnlineStatusSkuParamRequest skuParam;


}
