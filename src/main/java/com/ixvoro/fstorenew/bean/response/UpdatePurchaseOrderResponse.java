package com.ixvoro.fstorenew.bean.response;

/**
 * Returns the id of the purchase order that was updated.
 */
public class UpdatePurchaseOrderResponse {
    public long purchaseOrderId;//": 16054,//采购单id
}
