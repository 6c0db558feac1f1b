/*
 * Search result wrapper: one stock-display flag for all items plus the list of hits.
 */
package com.ixvoro.fstorenew.bean.response;

import java.util.List;

public class OnlineSkuSearchResponse {

    public int onlineStockAvailable; //": 1,// " - 是否展示商品库存 1：展示，0：不展示
    public List<OnlineSkuSearchItemResponse> skuList; //": [// " - 商品数据

}
