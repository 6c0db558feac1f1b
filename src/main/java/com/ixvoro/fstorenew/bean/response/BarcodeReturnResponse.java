/*
 * Response pairing a store SKU id with a list field, both held as strings.
 */
package com.ixvoro.fstorenew.bean.response;

public class BarcodeReturnResponse {
    public String storeSkuId ;
    public String list ;
}
