/*
 * Carries one online SKU's shelf status, ids, stock, string prices and image list for an edit.
 */
package com.ixvoro.fstorenew.bean.request;

import com.ixvoro.fstorenew.bean.response.OnlineGoodImageResponse;

import java.util.List;

public class OnlineEditDetailRequest {
  public int putawayStatus;
  //上架
  public Long saleSkuId;
  public Long onlineStockNum;
  public String salesOnlinePrice;

  /**
   * o2oSkuId : 150
   * saleSkuId : 6
   * setSalesPrice : 1200
   * salesOnlinePrice : 120
   * onlineStockNum : 1200
   */

  public Long o2oSkuId;
  /**
   * Despite its name, setSalesPrice is a String field, not a method.
   */
  public String setSalesPrice;

  public List<OnlineGoodImageResponse> imageList;
}
