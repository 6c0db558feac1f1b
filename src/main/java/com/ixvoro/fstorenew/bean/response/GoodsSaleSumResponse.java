/*
 * Response carrying a single total as a string.
 */
package com.ixvoro.fstorenew.bean.response;

public class GoodsSaleSumResponse {

    /**
     * totalCount : 0.70
     */

    public String totalCount;
}
