/*
 * Wraps any payload in a RequestBean: the payload as JSON from GsonHelper, an md5Base64 signature
 * over that JSON, a null app_key and the current time in milliseconds.
 */
package com.ixvoro.fstorenew.api

import com.ixvoro.fstorenew.bean.RequestBean
import com.ixvoro.fstorenew.util.GsonHelper

class RequestFactory {
    companion object {
        fun <R> createRequest(data:Any?): RequestBean<R> {
            val bean = RequestBean<R>()
            // Null data is serialized as an empty JSON string rather than left null, so a
            // signature is always computed over some text.
            if (data == null){
                bean.requestData = GsonHelper.getGson().toJson("")
            }else {
                bean.requestData = GsonHelper.getGson().toJson(data)
            }
            bean.sign = com.ixvoro.fstorenew.util.CommonTools.md5Base64(bean.requestData, "YOUR_SIGN_SECRET")
            bean.app_key = null
            // The timestamp is set after signing, so only requestData is covered by sign.
            bean.timestamp = System.currentTimeMillis()
            return bean
        }

        // Other names the callers use for createRequest.
        fun <R> create(data: Any?): RequestBean<R> = createRequest(data)

        fun <R> buildRequest(data: Any?): RequestBean<R> = createRequest(data)

        fun <R> toRequestBody(data: Any?): RequestBean<R> = createRequest(data)
    }
}
