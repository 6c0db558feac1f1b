package com.ixvoro.android.aliyun.sls.core;

import java.util.Map;

/**
 * Fields every log-service reply carries: request id, HTTP status and headers.
 */
public class ResponseResult {
    private String requestId;
    private int statusCode;
    private Map<String, String> responseHeader;

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public void setResponseHeader(Map<String, String> responseHeader) {
        this.responseHeader = responseHeader;
    }
}
