/*
 * One shelf, given by its id and name.
 */
package com.ixvoro.fstorenew.bean.response;

public class ShelfBean {
    public long rackId;//: 1174,
    public String rackName;//: "保存测试"
}
