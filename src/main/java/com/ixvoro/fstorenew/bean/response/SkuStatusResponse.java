package com.ixvoro.fstorenew.bean.response;

/**
 * Count of SKUs in one shelf status, with the status code and its label.
 */
public class SkuStatusResponse {

    public long statusCount;
    public int putawayStatus;// 1 - 上架 2 - 下架
    public String putawayStatusStr;
}
