/*
 * Single-field holder carrying one putaway status as a primitive int.
 */
package com.ixvoro.fstorenew.bean.request;

public class QueryCategoryRequest {
  public int putawayStatus;
}
