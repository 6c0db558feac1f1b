/*
 * One tab of the online main screen: a title and a count.
 */
package com.ixvoro.fstorenew.bean.response;

public class OnlineMainTabResponse {
    public String title;
    public int number;

    /**
     * Leaves number at its default of 0, for tabs that show no count.
     */
    public OnlineMainTabResponse(String title) {
        this.title = title;
    }

    public OnlineMainTabResponse(String title, int number) {
        this.title = title;
        this.number = number;
    }
}
