/*
 * Wraps the list of purchase search results.
 */
package com.ixvoro.fstorenew.bean.response;

import java.util.List;

public class PurchaseSearchNoCodeResponse {
    public List<PurchaseQueryNoCodeItem> querySkuVoList;
}
