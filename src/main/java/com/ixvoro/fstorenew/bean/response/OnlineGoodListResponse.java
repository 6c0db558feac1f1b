/*
 * Wraps a list of online goods together with a single stock-availability flag for the whole list.
 */
package com.ixvoro.fstorenew.bean.response;

import java.util.List;

public class OnlineGoodListResponse {
    public int onlineStockAvailable;
    public List<OnlineItemGoodResponse> skuList;

}
