/*
 * Envelope holding a timestamp, key, payload string and signature as public fields.
 */
package com.ixvoro.fstorenew.bean;

public class RequestBean<R> {
  public long timestamp;
  public String app_key;
  public String requestData;
  public String sign;
}
