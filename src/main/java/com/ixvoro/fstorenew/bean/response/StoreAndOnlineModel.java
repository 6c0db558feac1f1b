/*
 * One entry of a screen menu: a display name and an icon resource id.
 */
package com.ixvoro.fstorenew.bean.response;

public class StoreAndOnlineModel {
    /*
    * 展示界面的名称name，和对应的icon资源id
    * */
    public String name;
    public int imagId;
}
