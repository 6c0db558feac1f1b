package com.ixvoro.fstorenew.bean;

/**
 * 登陆
 */
public class LoginRequest {
  /**
   * 返回的验证码UUID
   */
  public String captchaUUID;

  /**
   * 用户输入的验证码
   */
  public String captcha;

  /**
   * pda机器号
   */
  public String pdaCode;

  /**
   * 用户名
   */
  public String userName;

  /**
   * 密码
   */
  public String password;
}
