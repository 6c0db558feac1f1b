/*
 * Keeps one process-wide Retrofit and creates API service proxies from it. The first create call
 * builds it under double-checked locking on the companion. The client is HttpClientFactory's
 * builder plus HeaderInterceptor and TimeoutInterceptor, with the base URL from UrlBuilder, Gson
 * conversion and RxJava2 call adapters. createService, createApi and getInstance all delegate to
 * create.
 */
package com.ixvoro.fstorenew.network.http

import com.ixvoro.fstorenew.api.UrlBuilder
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

class RetrofitHolder {
    companion object {
        /**
         * Volatile makes a thread that sees a non-null value outside the lock also see the fully
         * built instance.
         */
        @Volatile
        private var retrofit: Retrofit? = null

        private fun initRetrofit() {
            val builder = HttpClientFactory.createBuilder()
            // The order is LoggingInterceptor, HeaderInterceptor, then TimeoutInterceptor, so the
            // timeout overrides are applied innermost, on the chain that reaches the network.
            builder.addInterceptor(HeaderInterceptor()).addInterceptor(TimeoutInterceptor())
            retrofit = Retrofit.Builder()
                    .client(builder.build())
                    .baseUrl(UrlBuilder.baseUrl())
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build()
        }

        fun <T> create(clazz: Class<T>): T {
            if (retrofit == null) {
                synchronized(this) {
                    if (retrofit == null) {
                        initRetrofit()
                    }
                }
            }

            return retrofit!!.create(clazz)
        }

        // Other names the callers use for create.
        fun <T> createService(clazz: Class<T>): T = create(clazz)

        fun <T> createApi(clazz: Class<T>): T = create(clazz)

        fun <T> getInstance(clazz: Class<T>): T = create(clazz)
    }
}
