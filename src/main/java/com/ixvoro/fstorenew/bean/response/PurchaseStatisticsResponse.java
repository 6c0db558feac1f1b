/*
 * Per-month purchase counts and finished amount for one statistics row.
 */
package com.ixvoro.fstorenew.bean.response;

public class PurchaseStatisticsResponse {
    public long month;//月份
    public long waitCheckRecordsTotal;//等待审核订单总量
    public long finishRecordsTotal; //完成订单总量
    public String finishTotalAmount;
}
