/*
 * App version data: a numeric and a display version, a force flag as an int, a download URL and
 * upgrade text.
 */
package com.ixvoro.fstorenew.bean.response;

public class AppInfoBean {
    public int  verNum;
    public int  isForce;
    public String  verName;
    public String appUrl;
    public  String upgradeContent;
}
