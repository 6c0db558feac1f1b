package com.ixvoro.fstorenew.view.recommend

import com.ixvoro.fstorenew.bean.HotSaleSkuModel
import com.ixvoro.fstorenew.bean.RequestBean
import com.ixvoro.fstorenew.bean.ResponseBean
import com.ixvoro.fstorenew.bean.request.QueryHotSaleSkuRequest
import io.reactivex.g
import retrofit2.b.o

interface HotSaleApi {
    /**
     * Called from HotSaleActivity.refresh through RequestFactory.buildRequest, so the request's
     * start carries the paging offset.
     */
    @o(a = "flashStore/hotSaleSku/queryHotSaleSkuList")
    fun queryHotSaleSkuList(@retrofit2.b.a_2 request: RequestBean<QueryHotSaleSkuRequest>): g<ResponseBean<List<HotSaleSkuModel>>>
}
