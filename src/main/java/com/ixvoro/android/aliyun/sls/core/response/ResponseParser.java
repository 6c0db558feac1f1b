package com.ixvoro.android.aliyun.sls.core.response;

import com.ixvoro.android.aliyun.sls.core.ResponseResult;

import java.io.IOException;

import okhttp3.Response;

/**
 * Turns an HTTP reply of the log service into a result object.
 */
public interface ResponseParser {

    ResponseResult parse(Response response) throws IOException;
}
