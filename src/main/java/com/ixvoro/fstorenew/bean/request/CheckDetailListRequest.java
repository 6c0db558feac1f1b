/*
 * Gives one adjust order id with a start offset and length paging window.
 */
package com.ixvoro.fstorenew.bean.request;

public class CheckDetailListRequest {
  public Long adjustOrderId;
  public int start;
  public int length;
}
