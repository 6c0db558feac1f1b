/*
 * Retrofit endpoint that posts a request wrapping a string and emits, as an RxJava Observable, a
 * response carrying information about a newer app package.
 */
package com.ixvoro.fstorenew.api2;

import com.ixvoro.fstorenew.bean.RequestBean;
import com.ixvoro.fstorenew.bean.ResponseBean;
import com.ixvoro.fstorenew.bean.response.AppInfoBean;

import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.POST;

public interface ApkUpdateApi {
    @POST("flashStore/apk/downloadNewApk4Android")
    Observable<ResponseBean<AppInfoBean>> fetchNewApkInfo(@Body RequestBean<String> requestBean);
}
