/*
 * Identifies one adjust order by its id, code and version number.
 */
package com.ixvoro.fstorenew.bean.request;

public class CheckDeleteDraftRequest {
  public long adjustOrderId;
  public long version;
  public String adjustOrderCode;
}
