/*
 * Builds a typed result from an OkHttp response: parse creates an instance of the subclass's type
 * argument, copies the request id header, status code and headers into it, and passes it to
 * fillResult for the body. Failures are printed, reported through SlsReporter and rethrown as
 * IOException. The body is closed afterwards unless shouldCloseBody returns false.
 */
package com.ixvoro.android.aliyun.sls.core.response;

import com.ixvoro.android.aliyun.sls.core.ResponseResult;
import com.ixvoro.android.aliyun.sls.SlsReporter;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Headers;
import okhttp3.Response;

/**
 * 统一的http响应解析方法
 *
 */
public abstract class BaseResponseParser<T extends ResponseResult> implements ResponseParser {

    @Override
    public T parse(Response response) throws IOException {
        ResponseResult result = null;
        try {
            // T comes from the direct generic superclass, so a subclass must name a concrete type
            // argument itself, and T needs a no-argument constructor for newInstance.
            Class<T> cls = (Class<T>) ((ParameterizedType) this.getClass().getGenericSuperclass()).getActualTypeArguments()[0];
            result = cls.newInstance();
            if (result != null) {
                result.setRequestId(response.header("x-log-requestid"));
                result.setStatusCode(response.code());
                result.setResponseHeader(extractHeaders(response));
                result = fillResult(response, (T) result);
            }
            return (T) result;
        } catch (final Exception e) {
            IOException ioe = new IOException(e.getMessage(), e);
            e.printStackTrace();
            SlsReporter.reportException(e);
            throw ioe;
        } finally {
            if (shouldCloseBody()) {
                closeResponse(response);
            }
        }
    }

    /**
     * 从Response中填充解析结果
     */
    public abstract T fillResult(Response response, T result) throws Exception;

    public boolean shouldCloseBody() {
        return true;
    }

    /**
     * Errors while closing, including a missing body, are swallowed.
     */
    public static void closeResponse(Response response) {
        try {
            response.body().close();
        } catch (Exception e) {
            /* ignore */
        }
    }

    private Map<String, String> extractHeaders(Response response) {
        Map<String, String> headers = new HashMap<String, String>();
        Headers rawHeaders = response.headers();
        for (int i = 0; i < rawHeaders.size(); i++) {
            // A repeated header name keeps only its last value.
            headers.put(rawHeaders.name(i), rawHeaders.value(i));
        }
        return headers;
    }
}
