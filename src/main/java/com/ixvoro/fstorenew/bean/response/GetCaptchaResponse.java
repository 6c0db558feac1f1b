/*
 * Captcha response with the image field and its matching UUID, both strings.
 */
package com.ixvoro.fstorenew.bean.response;

public class GetCaptchaResponse {
    public String captchaImg;
    public String captchaUUID;
}
