/*
 * Carries the result of a refuse-order call: an error message, the order code and two integer
 * status codes, with toString for logging.
 */
package com.ixvoro.fstorenew.bean.response;

public class OnlineRefuseOrderResponse {
    public String errorMsg;
    public String orderCode;
    public int refundStatus;
    public int status;
    @Override
    public String toString() {
        return "OnlineRefuseOrderResponse{" +
                "errorMsg='" + errorMsg + '\'' +
                ", orderCode='" + orderCode + '\'' +
                ", refundStatus=" + refundStatus +
                ", status=" + status +
                '}';
    }
}
