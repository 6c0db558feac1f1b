/*
 * One stock-check activity entry built in one step from a date, a number and a type code.
 */
package com.ixvoro.fstorenew.bean.response;

public class CheckListActivityResponse {
    public long date;
    public long number;
    public int type; //1 表示完成 2 表示盘点中（审核拒绝）  3 表示盘点中  4最近盘点
    
    public CheckListActivityResponse(long date, long number, int type) {
        this.date = date;
        this.number = number;
        this.type = type;
    }
}
