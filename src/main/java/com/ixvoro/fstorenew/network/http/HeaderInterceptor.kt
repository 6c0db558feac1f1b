/*
 * Adds four headers to every request before passing it on: the client type, the app version code,
 * the device model with its OS release, and the saved user's token.
 */
package com.ixvoro.fstorenew.network.http

import android.os.Build
import android.text.TextUtils
import com.ixvoro.fstorenew.config.SPConfig
import com.ixvoro.fstorenew.util.CommonTools
import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Response

class HeaderInterceptor : Interceptor {
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val builder = chain.request().newBuilder()
        // A value such as "Pixel 7 14" is sent as it is, but any non-printable or non-ASCII
        // character switches to "unKnow", since OkHttp refuses such header values.
        val systemVersion = if (CommonTools.isPrintableAscii(Build.MODEL + " " + Build.VERSION.RELEASE)) Build.MODEL + " " + Build.VERSION.RELEASE else "unKnow"
        // With no saved user or an empty token, xtoken is still sent, with an empty value.
        val token = if (SPConfig.getInstance().user != null) {
            if (!TextUtils.isEmpty(SPConfig.getInstance().user.token)) {
                SPConfig.getInstance().user.token
            } else ""
        } else ""
        builder.addHeader("CUSTOMER", "android")
            .addHeader("version", CommonTools.getInstance().versionCode.toString())
            .addHeader("SYSTEMVERSION", systemVersion)
            .addHeader("xtoken", token)
        return chain.proceed(builder.build())
    }
}
