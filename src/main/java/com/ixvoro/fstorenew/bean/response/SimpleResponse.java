/*
 * Holds a single integer status for a simple call result.
 */
package com.ixvoro.fstorenew.bean.response;

public class SimpleResponse {
    public int status;//=0失败，=1成功
}
