package com.ixvoro.android.aliyun.sls.core;

import java.util.Map;

/**
 * Fields every log-service reply carries: request id, HTTP status and headers.
 */
public class ResponseResult {
    private String requestId;
    private int statusCode;
    private Map<String, String> responseHeader;

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public Map<String, String> getResponseHeader() {
        return responseHeader;
    }

    public void setResponseHeader(Map<String, String> responseHeader) {
        this.responseHeader = responseHeader;
    }
}
