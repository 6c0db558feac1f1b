/*
 * Pairs a purchase order id with its document version number for a submit call.
 */
package com.ixvoro.fstorenew.bean.request;

public class SubmitPurchaseRequest {
    public long purchaseOrderId;//单据id
    public int version;//单据版本号
}
