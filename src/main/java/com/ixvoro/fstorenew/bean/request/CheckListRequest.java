/*
 * Paging window of start offset and length; both default to zero.
 */
package com.ixvoro.fstorenew.bean.request;

public class CheckListRequest {
  public int start;
  public int length;
}
