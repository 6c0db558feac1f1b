package com.ixvoro.fstorenew.view.pandian

import com.ixvoro.fstorenew.bean.RequestBean
import com.ixvoro.fstorenew.bean.ResponseBean
import com.ixvoro.fstorenew.bean.request.BarcodeRequest
import com.ixvoro.fstorenew.bean.request.CheckDeleteDraftRequest
import com.ixvoro.fstorenew.bean.request.CheckDetailListRequest
import com.ixvoro.fstorenew.bean.request.CheckDetailStatisticRequest
import com.ixvoro.fstorenew.bean.request.CheckListRequest
import com.ixvoro.fstorenew.bean.request.CheckSearchSingleGoodsRequest
import com.ixvoro.fstorenew.bean.request.CheckSubmitRequest
import com.ixvoro.fstorenew.bean.request.SkuPutAwayRequest
import com.ixvoro.fstorenew.bean.response.CheckDetailListModel
import com.ixvoro.fstorenew.bean.response.CheckDetailStatisticResponse
import com.ixvoro.fstorenew.bean.response.CheckDraftSearchResponse
import com.ixvoro.fstorenew.bean.response.CheckListModel
import com.ixvoro.fstorenew.bean.response.CheckSearchSingleGoodsModel
import com.ixvoro.fstorenew.bean.response.NoCheckListResponse
import com.ixvoro.fstorenew.bean.response.ShelfSkuSearchResp
import com.ixvoro.fstorenew.bean.response.StoreGoodTotalCountResponse
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

/**
 * 盘点
 */
interface StockTakingApi {

    /**
     * 提交盘点
     * checkSubmitRequest 提交盘点数据
     */
    @POST("flashStore/stockTakingOrder/submitStockTakingOrder")
    @Headers("READ_TIMEOUT:180", "CONNECT_TIMEOUT:120")
    fun submitCheckOrder(@Body checkSubmitRequest: RequestBean<CheckSubmitRequest>): Observable<ResponseBean<String>>

    /**
     * 保存盘点数据
     * checkSubmitRequest 保存盘点数据
     */
    @POST("flashStore/stockTakingOrder/saveStockTakingOrder")
    @Headers("READ_TIMEOUT:180", "CONNECT_TIMEOUT:120")
    fun saveCheckOrder(@Body checkSubmitRequest: RequestBean<CheckSubmitRequest>): Observable<ResponseBean<String>>

    /**
     * 盘点搜索页面
     * CheckListRequest
     */
    @POST("flashStore/stockTakingOrder/queryStockTakingOrderList")
    fun queryCheckOrderList(@Body checkListRequest: RequestBean<CheckListRequest>): Observable<ResponseBean<List<CheckListModel>>>

    /**
     * 盘点详情
     * checkDetailStatisticRequest 详细信息
     */
    @POST("flashStore/stockTakingOrder/queryStockTakingOrderDetail")
    fun queryCheckOrderDetail(@Body checkDetailStatisticRequest: RequestBean<CheckDetailStatisticRequest>): Observable<ResponseBean<CheckDetailStatisticResponse>>

    /**
     * 盘点商品列表
     * checkDetailListRequest
     */
    @POST("flashStore/stockTakingOrder/querySkuListOfStockTakingOrder")
    @Headers("READ_TIMEOUT:60")
    fun queryCheckSkuList(@Body checkDetailListRequest: RequestBean<CheckDetailListRequest>): Observable<ResponseBean<List<CheckDetailListModel>>>

    /**
     * 盘点查找草稿
     */
    @POST("flashStore/stockTakingOrder/getStockTakingDraftOrder")
    fun getDraftCheckOrder(@Body checkDraftSearchRequest: RequestBean<Any>): Observable<ResponseBean<CheckDraftSearchResponse>>

    /**
     * 盘点删除草稿
     */
    @POST("flashStore/stockTakingOrder/deleteStockTakingOrder")
    fun deleteDraftCheckOrder(@Body checkDeleteDraftRequest: RequestBean<CheckDeleteDraftRequest>): Observable<ResponseBean<String>>

    /**
     * 盘点商品种类列表返回商品总数
     */
    @POST("flashStore/stockTakingOrder/querySkuKindCountForStockTaking")
    fun querySkuKindCount(@Body queryAllGoodRequest: RequestBean<Any>): Observable<ResponseBean<StoreGoodTotalCountResponse>>

    /**
     * 盘点没有盘点的货品信息
     */
    @POST("flashStore/stockTakingOrder/queryUnadjustedSkuInfoForStockTaking")
    @Headers("READ_TIMEOUT:180")
    fun queryUnadjustedSkuForCheck(@Body list: RequestBean<NoCheckListResponse>): Observable<ResponseBean<NoCheckListResponse>>

    /**
     * 盘点通过搜索查询商品
     * @param checkSearchSingleGoodsRequest 搜索请求
     */
    @POST("flashStore/stockTakingOrder/querySkuInfoAndStock")
    fun querySkuInfoAndStock(@Body checkSearchSingleGoodsRequest: RequestBean<CheckSearchSingleGoodsRequest>): Observable<ResponseBean<List<CheckSearchSingleGoodsModel>?>>

    /**
     * 盘点通过搜索查询商品
     * @param checkSearchSingleGoodsRequest 搜索请求
     */
    @POST("flashStore/stockTakingOrder/querySkuInfoAndStock")
    fun querySkuInfoAndStockAlt(@Body checkSearchSingleGoodsRequest: RequestBean<CheckSearchSingleGoodsRequest>): Observable<ResponseBean<List<CheckSearchSingleGoodsModel>>>

    /**
     * 通过条码 获取商品信息
     */
    @POST("flashStore/sku/getBasicSkuDetailByBarCode")
    fun getSkuDetailByBarCode(@Body barcode: RequestBean<BarcodeRequest>): Observable<ResponseBean<ShelfSkuSearchResp>>

    /**
     * 上架功能
     */
    @POST("flashStore/payRefund/skuPutaway")
    fun putAwaySku(@Body skuPutAway: RequestBean<SkuPutAwayRequest>): Observable<ResponseBean<Any>>

}
