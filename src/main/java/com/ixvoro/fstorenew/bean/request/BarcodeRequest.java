/*
 * Single-field request holder carrying one bar code string.
 */
package com.ixvoro.fstorenew.bean.request;

public class BarcodeRequest {
  public String barCode;
}
