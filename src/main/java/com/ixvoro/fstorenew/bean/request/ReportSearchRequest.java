/*
 * Single-field holder carrying one trade sequence id string.
 */
package com.ixvoro.fstorenew.bean.request;

public class ReportSearchRequest {
  public String tradeSequenceId;
}
