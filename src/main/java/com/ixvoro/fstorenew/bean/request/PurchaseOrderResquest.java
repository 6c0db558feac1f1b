/*
 * Keyword, supplier, type and paging filters, plus nullable create-time and last-update-time range
 * bounds.
 */
package com.ixvoro.fstorenew.bean.request;

public class PurchaseOrderResquest {
  public String skuKey;
  public String supplier; //供应商 id
  public int type;  //采购单类型（1待确认 2未入库 3已入库）,
  public Long startCreateTime;
  public Long endCreateTime;
  public int start;
  public int length;

  public Long startLastUpdateTime;
  public Long endLastUpdateTime;

}
