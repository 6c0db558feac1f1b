/*
 * Holds two nullable standard ids plus a start and length paging window.
 */
package com.ixvoro.fstorenew.bean.request;

public class OnlinePicLibRequest {
  public Long standardId; // 总部sku规格id
  /**
   * skuId
   * 后期根据不同的sku显示不同的图片
   */
  public Long relationStandardId;
  public int start;
  public int length;
}
