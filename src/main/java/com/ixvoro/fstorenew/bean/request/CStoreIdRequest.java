/*
 * Single-field holder for a nullable store id, which is null when unset.
 */
package com.ixvoro.fstorenew.bean.request;

public class CStoreIdRequest {
  public Long storeId;
}
