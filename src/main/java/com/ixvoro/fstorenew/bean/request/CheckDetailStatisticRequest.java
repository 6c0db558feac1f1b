/*
 * Single-field holder carrying one adjust order id as a primitive long.
 */
package com.ixvoro.fstorenew.bean.request;

public class CheckDetailStatisticRequest {
  public long adjustOrderId;
}
