/*
 * Searches a store's orders by delivery code, paged by start offset and length.
 */
package com.ixvoro.fstorenew.bean.request;

public class TGSearchOrderRequest {
    public String deliveryCode;//配送单号
    public Long storeId;
    public int start;
    public int length;
}
