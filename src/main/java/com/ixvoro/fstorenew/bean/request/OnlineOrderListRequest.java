/*
 * Time range, status, user name and paging window for an order list query.
 */
package com.ixvoro.fstorenew.bean.request;

/**
 * 出库列表
 */

public class OnlineOrderListRequest {

  /**
   * endTime : 1570535999999
   * length : 20
   * orderStatus : 0
   * start : 0
   * startTime : 1566748800000
   * userName :
   */

  public Long endTime;
  /**
   * Page size defaults to 20 and start to 0, so an untouched object carries start 0, length 20.
   */
  public int length = 20;
  public int orderStatus;
  public int start;
  public long startTime;
  public String userName;

  /**
   * userName prints without quotes, so an empty name shows as nothing and a null name shows as
   * null.
   */
  @Override
  public String toString() {
    return "OnlineOrderListRequest2{" +
        "endTime=" + endTime +
        ", length=" + length +
        ", orderStatus=" + orderStatus +
        ", start=" + start +
        ", startTime=" + startTime +
        ", userName=" + userName +
        '}';
  }
}
