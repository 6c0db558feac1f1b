/*
 * One payment entry: an int method code, the amount as a string and a payment code.
 */
package com.ixvoro.fstorenew.bean.request;

public class PayMethodRequest {
  public int payMethod;
  public String payAmount;
  public String paymentCode;
}
