/*
 * One purchase order or monthly statistics row as listed.
 */
package com.ixvoro.fstorenew.bean.response;

public class PurchaseGoodResponse {
    public long id;
    public String supplier;
    public String totalAmount;
    public long finishRecordsTotal;
    public String finishTotalAmount;
    public long waitCheckRecordsTotal;
    public long createTime;
    public long lastUpdateTime;
    public long month;
    public String orderCode;
    public String status;
    public String showStatus;
    /**
     * Starts at 1 unless code or the payload sets another view type.
     */
    public int viewType = 1;
}
