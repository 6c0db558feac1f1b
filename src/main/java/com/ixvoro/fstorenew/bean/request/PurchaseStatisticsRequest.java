package com.ixvoro.fstorenew.bean.request;

public class PurchaseStatisticsRequest {
  /**
   * The same filters as PurchaseOrderResquest, without the key, paging and update times.
   */
  public String supplier; //供应商 id
  public int type;  //采购单类型（1待确认 2未入库 3已入库）,
  public Long startCreateTime;
  public Long endCreateTime;
}
