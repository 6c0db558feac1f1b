/*
 * Carries the result of a consumer-refuse call: an error message, the order code and two integer
 * status codes. toString joins all four into one debug line.
 */
package com.ixvoro.fstorenew.bean.response;

public class OnlineConsumerRefuseResponse {
    public String errorMsg;
    public String orderCode;
    public int refundStatus;
    public int status;


    @Override
    public String toString() {
        return "OnlineConsumerRefuseResponse{" +
                "errorMsg='" + errorMsg + '\'' +
                ", orderCode='" + orderCode + '\'' +
                ", refundStatus=" + refundStatus +
                ", status=" + status +
                '}';
    }
}
