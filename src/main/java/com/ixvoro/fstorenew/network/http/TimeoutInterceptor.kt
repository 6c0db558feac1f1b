/*
 * Lets a single request override the chain's read and connect timeouts through the READ_TIMEOUT
 * and CONNECT_TIMEOUT headers, given in whole seconds. Each header found is applied with
 * withReadTimeout or withConnectTimeout and removed from the request before it goes on. With
 * neither header, the request proceeds untouched on the original chain.
 */
package com.ixvoro.fstorenew.network.http

import android.text.TextUtils
import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException
import java.util.concurrent.TimeUnit

class TimeoutInterceptor : Interceptor {
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        var newChain: Interceptor.Chain? = null
        val builder = chain.request().newBuilder()
        // For example, READ_TIMEOUT: 90 sets a 90-second read timeout for this call only, in place
        // of the client's 35.
        if (!TextUtils.isEmpty(chain.request().header("READ_TIMEOUT"))) {
            val timeout = chain.request().header("READ_TIMEOUT")!!
            newChain = chain.withReadTimeout(Integer.parseInt(timeout), TimeUnit.SECONDS)
            builder.removeHeader("READ_TIMEOUT")
        }
        if (!TextUtils.isEmpty(chain.request().header("CONNECT_TIMEOUT"))) {
            // When both headers are present, the connect timeout is layered onto the chain that
            // already carries the read timeout, so both apply.
            if (newChain == null) {
                val timeout = chain.request().header("CONNECT_TIMEOUT")!!
                newChain = chain.withConnectTimeout(Integer.parseInt(timeout), TimeUnit.SECONDS)
            } else {
                val timeout = chain.request().header("CONNECT_TIMEOUT")!!
                newChain = newChain.withConnectTimeout(Integer.parseInt(timeout), TimeUnit.SECONDS)
            }
            builder.removeHeader("CONNECT_TIMEOUT")
        }

        return if (newChain == null) {
            chain.proceed(chain.request())
        } else {
            // The rebuilt request, with the timeout headers stripped, is sent only when at least
            // one override was found.
            newChain.proceed(builder.build())
        }
    }

    companion object {
        const val CONNECT_TIMEOUT = "CONNECT_TIMEOUT"

        const val READ_TIMEOUT = "READ_TIMEOUT"
    }
}
