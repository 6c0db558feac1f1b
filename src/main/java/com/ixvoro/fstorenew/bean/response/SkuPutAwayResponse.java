/*
 * Holds a single boolean status from a shelf up or down call.
 */
package com.ixvoro.fstorenew.bean.response;

public class SkuPutAwayResponse {
    public boolean status;//true:成功:false:失败
}
