package com.ixvoro.fstorenew.bean.request;

public class OnlineStatusSkuParamRequest {
  public Long o2oSkuId; //o2o sku 主键
  public Long saleSkuId; //总部sku主键
  /**
   * All three are boxed Longs, so any of them may be null.
   */
  public Long version; //版本号
}
