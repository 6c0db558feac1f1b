/*
 * Carries one operationType, a sale SKU id, a list of SKU parameter entries and an int version.
 */
package com.ixvoro.fstorenew.bean.request;

import java.util.List;

public class OnlineBatchUpdateStatusRequest {
  public Long saleSkuId; //总部SKU主键
  public int operationType; //操作方式:0:暂存操作,1:上架操作,2:下架操作
  public List<OnlineStatusSkuParamRequest> skuList;
  public int version;
}
