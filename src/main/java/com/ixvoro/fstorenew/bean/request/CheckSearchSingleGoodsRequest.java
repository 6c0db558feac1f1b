/*
 * Single-field holder carrying one search keyword string.
 */
package com.ixvoro.fstorenew.bean.request;

public class CheckSearchSingleGoodsRequest {
  public String skuKey;
}
