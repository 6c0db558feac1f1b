/*
 * Keyword search with a start and length paging window, both defaulting to zero.
 */
package com.ixvoro.fstorenew.bean.request;

public class OnlineSkuSearchRequest {

  /**
   * start : 0
   * length : 20
   */

  public int start;
  public int length;
  public String skuKey;
}
