/*
 * Store configuration response holding the payment flag and an int point state.
 */
package com.ixvoro.fstorenew.bean.response;

public class GetStorePaymentResponse {

    /**
     * 门店收款配置：1-收款 0不收款
     */
    public int storePayment;


    public int pointState;

}
