/*
 * Single-field holder carrying one cashier trade id string.
 */
package com.ixvoro.fstorenew.bean.request;

public class ReportDetailsRequest {
  public String cashierTradeId;
}
