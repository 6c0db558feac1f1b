/*
 * Carries one purchase order's ids, codes, supplier, string total, line list, approve flag and
 * nullable version.
 */
package com.ixvoro.fstorenew.bean.request;

import java.util.List;

public class PurchaseSaveGoodsRequest {
  public long purchaseOrderId;
  public int type;
  public String machineCode;
  public String orderCode;
  public String purchaseOrderUUID;
  public boolean approve; //（true 入库）
  public String totalAmount;  //本次采购的总金额
  public long supplierId;
  public List<PurchaseGoodSubmitRequest> list;
  public Integer version;
}
