/*
 * Envelope holding a payload string, status flag, message and signature as public fields.
 */
package com.ixvoro.fstorenew.bean;

public class ResponseBean<P> {
  public String responseData;
  public int serverFlag;
  public String serverMessage;
  public String sign;
}
