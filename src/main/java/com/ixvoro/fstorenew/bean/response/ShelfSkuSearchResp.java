/*
 * Shelf SKU search result: a store SKU id and the matching SKU details.
 */
package com.ixvoro.fstorenew.bean.response;

import java.util.List;

public class ShelfSkuSearchResp {

    public String storeSkuId;
    public List<ShelfSkuDetailResp> list;
}
