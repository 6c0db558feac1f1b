/*
 * Response holding one store SKU id as a nullable Long.
 */
package com.ixvoro.fstorenew.bean.response;

public class AddSkuResponse {

    /**
     * storeSkuId : 22570680373365957
     */

    public Long storeSkuId;
}
