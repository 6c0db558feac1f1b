/*
 * Passes each successful text-like response back to the caller with its body unchanged, and on a
 * background thread reports calls whose serverFlag is not 200, or whose URL AllowedUrls allows, to
 * AnalyticsLogger. intercept proceeds the chain first and hands the result to processResponse.
 * processResponse reads the body once into a string and rebuilds the response around that string,
 * because a body can be consumed only once. Parsing and reporting run later on executor, so they
 * never delay the returned response. getGson builds its exclusion-aware Gson on first use and
 * keeps it in gsonWithExclusions.
 */
package com.ixvoro.fstorenew.api

import com.ixvoro.fstorenew.BaseApplication
import com.ixvoro.fstorenew.analytics.AnalyticsLogger
import com.ixvoro.fstorenew.bean.ResponseBean
import com.ixvoro.fstorenew.endpoints.allowlist.AllowedUrls
import com.google.gson.ExclusionStrategy
import com.google.gson.FieldAttributes
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.umeng.analytics.MobclickAgent
import java.io.IOException
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody
import okio.Buffer

class LoggingInterceptor : Interceptor {

    companion object {
        private val LOG_TAG = "BestLog"
    }

    /**
     * A single thread runs reporting jobs one at a time in submit order, and it is the only caller
     * of getGson.
     */
    private val executor: ExecutorService = Executors.newSingleThreadExecutor()
    private var gsonWithExclusions: Gson? = null // 延迟初始化

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val response = chain.proceed(request)
        return processResponse(request, response)
    }

    /**
     * Writes the request body into an okio Buffer and decodes it as UTF-8. A null body fails the
     * !! and, like any write error, yields an empty string.
     */
    private fun readRequestBody(request: Request): String {
        return try {
            val copy = request.newBuilder().build()
            val buffer = Buffer()
            copy.body()!!.writeTo(buffer)
            buffer.readUtf8()
        } catch (e: Exception) {
            ""
        }

    }

    private var tag: String = LOG_TAG
    /**
     * 处理响应：提取数据用于上报，处理原始响应。
     */
    private fun processResponse(request: Request, response: Response): Response {
        val copy = response.newBuilder().build()
        val responseBody = copy.body()
        val contentType = responseBody?.contentType()
        var responseBodyString: String? = null
        try {
            // Only bodies with a loggable content type and a 2xx code are read. Anything else,
            // including a null body, falls through and is returned as it came.
            if (responseBody != null && contentType != null && isLoggableType(contentType) && copy.isSuccessful()) {
                responseBodyString = responseBody.string()
                // The job captures responseBodyString, copy and request. Any exception inside it
                // is swallowed, so reporting can never affect the call.
                executor.execute {
                    try {
                        // Because of ServerFieldExclusionStrategy, only serverFlag and
                        // serverMessage are read from the JSON.
                        val responseBean: ResponseBean<*> = getGson().fromJson(responseBodyString, ResponseBean::class.java)
                        val url = copy.request().url().toString()
                        if (shouldReportError(responseBean, url)) {
                            val requestBody = request.body()
                            val reqContentType = requestBody?.contentType()
                            // Reports only when the request body also has a loggable type, so
                            // non-text uploads are never read.
                            if (reqContentType != null && isLoggableType(reqContentType)) {
                                val reqString = readRequestBody(request)
                                val reqUrl = request.url().toString()
                                reportParams(reqString, reqUrl, responseBean.serverFlag, responseBean.serverMessage)
                            }
                        }
                    } catch (ignore: Exception) {
                        // 忽略上报异常
                    }
                }
                // string() has already consumed the body, so the response is rebuilt with a new
                // body made from the same text and content type.
                val newBody = ResponseBody.create(contentType, responseBodyString)
                return response.newBuilder().body(newBody).build()
            }
        } catch (e: Exception) {
            // If reading or rebuilding fails, the message goes to MobclickAgent. When the text was
            // already read, a rebuilt response is still returned; otherwise the original is.
            MobclickAgent.reportError(BaseApplication.getAppContext(), "阿里云上传异常" + e.message)
            if (responseBodyString != null) {
                return response.newBuilder().body(ResponseBody.create(contentType, responseBodyString)).build()
            }
        }
        return response
    }


    /**
     * The type "text" or an exact subtype match is enough. For example, text/plain and
     * application/json pass, while image/png and application/vnd.api+json do not.
     */
    private fun isLoggableType(type: MediaType): Boolean {
        return ((("text" == type.type() && type.type() != null)
                || ((type.subtype() != null
                && ("json" == type.subtype()
                || "xml" == type.subtype()
                || "html" == type.subtype()
                || "webviewhtml" == type.subtype())))))
    }

    private fun shouldReportError(responseBean: ResponseBean<*>, url: String): Boolean {
        // For example, serverFlag 500 is reported for any URL, while serverFlag 200 is reported
        // only if AllowedUrls.isAllowed(url) is true.
        return responseBean.serverFlag != 200 || AllowedUrls.isAllowed(url)
    }

    /**
     * 获取只解析 "serverFlag" 和 "serverMessage" 字段的 Gson
     */
    private fun getGson(): Gson {
        if (gsonWithExclusions == null) {
            gsonWithExclusions = GsonBuilder()
                    .setExclusionStrategies(ServerFieldExclusionStrategy())
                    .create()
        }
        return gsonWithExclusions!!
    }

    private val gson = Gson()//基础配置

    /**
     * 上报参数：
     * 1.params json解析为map
     * 2.删除map中的某些字段
     */
    private fun reportParams(paramsString: String, url: String, serverFlag: Int, serverMessage: String) {
        // Starts empty, so an oversized body is still reported, just with no parameters.
        var maps: MutableMap<String, Any> = LinkedHashMap()
        // 参数过大时不解析，只上报空参数
        if (paramsString.length < 10000) {
            // A parse failure throws out to the job's catch, so nothing is reported for that call.
            maps = gson.fromJson<HashMap<String, Any>>(paramsString, HashMapTypeToken().type)
            // Drops sign, timestamp and app_key, the same names RequestFactory sets on
            // RequestBean.
            if (maps.containsKey("sign")) {
                maps.remove("sign")
            }
            if (maps.containsKey("timestamp")) {
                maps.remove("timestamp")
            }
            if (maps.containsKey("app_key")) {
                maps.remove("app_key")
            }
        }

        AnalyticsLogger.logError(url, serverFlag, serverMessage, maps)
    }

    // Gson 排除策略
    private class ServerFieldExclusionStrategy : ExclusionStrategy {
        override fun shouldSkipClass(clazz: Class<*>?): Boolean {
            return false
        }

        override fun shouldSkipField(field: FieldAttributes?): Boolean {
            // Skips every field whose name is neither serverFlag nor serverMessage. A null field
            // gives a null name, which matches neither, so it is skipped.
            return (!field?.name.equals("serverFlag") && !field?.name.equals("serverMessage"))
        }
    }

    /**
     * The subclass keeps the HashMap<String, Any> type argument available to Gson at runtime.
     */
    private class HashMapTypeToken : TypeToken<HashMap<String, Any>>()
}
