/*
 * Single-field holder carrying only the user name for a captcha request.
 */
package com.ixvoro.fstorenew.bean;

public class LoginCaptchaRequest {
  public String userName; // 用户名
}
