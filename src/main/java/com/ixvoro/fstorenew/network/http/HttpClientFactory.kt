/*
 * Returns a fresh OkHttpClient builder with 35-second connect and read timeouts, a 60-second write
 * timeout and a LoggingInterceptor already added. Callers then add further interceptors.
 */
package com.ixvoro.fstorenew.network.http

import com.ixvoro.fstorenew.api.LoggingInterceptor
import okhttp3.OkHttpClient
import java.util.concurrent.TimeUnit

class HttpClientFactory {
    companion object {
        @JvmStatic
        fun createBuilder(): OkHttpClient.Builder {
            val builder = OkHttpClient.Builder()
                    .connectTimeout(35, TimeUnit.SECONDS)
                    .readTimeout(35, TimeUnit.SECONDS)
                    .writeTimeout(60, TimeUnit.SECONDS)
            // Added first, so it wraps later interceptors: it sees the request before their
            // changes and the response after them.
            builder.addInterceptor(LoggingInterceptor())
            return builder
        }
    }
}
