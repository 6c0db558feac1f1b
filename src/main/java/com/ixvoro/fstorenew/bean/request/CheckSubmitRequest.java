/*
 * Bundles an adjust order id with a remark, submitted items, deleted items, UUID, zero-key flag
 * and version.
 */
package com.ixvoro.fstorenew.bean.request;

import java.util.List;

public class CheckSubmitRequest {
  public Long adjustOrderId;
  public String remark;
  public List<CheckSingleGoodsSubmitModel> list;
  public boolean keyToZero;//清0要求键数为0
  public String stockTakingOrderUUID;
  public List<CheckSubmitDeleteItem> deleteList;
  public long version;
}
