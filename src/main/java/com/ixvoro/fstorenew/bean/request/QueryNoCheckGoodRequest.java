/*
 * Paging window for one adjust order, with kept and deleted SKU lists and a needRackName flag.
 */
package com.ixvoro.fstorenew.bean.request;

import java.util.List;

public class QueryNoCheckGoodRequest {
  public int start;
  public int length;
  public Long adjustOrderId;
  public List<Item> skuList;
  public List<CheckSubmitDeleteItem> deleteList;

  public static class Item {
    public long saleSkuId;
    public String skuCode;
  }
  public int needRackName;
}
