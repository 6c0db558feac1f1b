/*
 * Result of a payment: trade id, integer status and message.
 */
package com.ixvoro.fstorenew.bean.response;

public class PayResp {
    public String tradeUUID;
    public int payStatus;
    public String payMessage;
}
