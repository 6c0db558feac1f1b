/*
 * Declares the Retrofit POST that sends a wrapped hot-sale query and returns an Observable of the
 * response wrapper holding the goods list.
 */
package com.ixvoro.fstorenew.view.recommend

import com.ixvoro.fstorenew.bean.HotSaleSkuModel
import com.ixvoro.fstorenew.bean.RequestBean
import com.ixvoro.fstorenew.bean.ResponseBean
import com.ixvoro.fstorenew.bean.request.QueryHotSaleSkuRequest
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.POST

interface HotSaleApi {
    @POST("flashStore/hotSaleSku/queryHotSaleSkuList")
    fun queryHotSaleSkuList(@Body request: RequestBean<QueryHotSaleSkuRequest>): Observable<ResponseBean<List<HotSaleSkuModel>>>
}
