// Stand-in for okhttputils (com.zhy:okhttputils 2.x) builder.GetBuilder: a GET request.
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import okhttp3.Request;

public class GetBuilder extends OkHttpRequestBuilder<GetBuilder> {

    @Override
    public RequestCall build() {
        // Added params are not appended to the URL here, unlike okhttputils.
        Request.Builder builder = new Request.Builder().url(url).tag(tag).get();
        for (java.util.Map.Entry<String, String> header : headers.entrySet()) {
            builder.addHeader(header.getKey(), header.getValue());
        }
        return new RequestCall(builder.build(), id);
    }
}
