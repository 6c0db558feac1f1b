/*
 * Single-field holder carrying one nullable order id.
 */
package com.ixvoro.fstorenew.bean.request;

/**
 * 订单详情
 *
 */

public class OnlineOrderDetailRequest {
  public Long orderId;

}
