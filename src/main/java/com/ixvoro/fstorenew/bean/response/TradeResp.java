package com.ixvoro.fstorenew.bean.response;

/**
 * Result of a trade: trade id, cashier trade id and pay status.
 */
public class TradeResp {
    public String tradeUUID;
    public long cashierTradeId;
    public int payStatus;
}
