/*
 * Holds a single boolean telling whether a change was made.
 */
package com.ixvoro.fstorenew.bean.response;

public class ResultResponse {
    public boolean result;//true:更改:false:未更改
}
