/*
 * Header of one purchase order and its SKU lines in list.
 */
package com.ixvoro.fstorenew.bean.response;

import java.util.List;

public class PurchaseDetailResp {
    public long purchaseOrderId;
    public String orderCode;
    public String supplier;
    public long supplierId;
    public String totalAmount;
    public String status;
    public String showStatus;
    public int totalNum;
    public long orderTime;
    public long lastUpdateTime;
    /**
     * Each element is one purchased SKU line; stays null if absent.
     */
    public List<PurchaseSkuResp> list;
    public int version;

}
