/*
 * Detail of one product: mostly string ids, prices and status, an integer stockNum beside a double
 * bulkStockNum, and a list of StandardEditModel entries for its standards.
 */
package com.ixvoro.fstorenew.bean.response;

import com.ixvoro.fstorenew.bean.request.StandardEditModel;

import java.util.List;

public class GoodsDetailsResponse {

    public String skuCode;
    public String skuName;
    public String category;
    public String storeSkuId;
    public String version;
    public String unit;
    public String commodityOrigin;
    public String shelfLife;
    public int stockNum;
    public String skuStatus;
    public String rackName;
    public String minStandardName;
    public String firstCategoryCode;
    public String minSalesPrice;
    public String minBarCode;
    /**
     * isBulk is an int flag, while bulkStockNum is a double and so can hold a fractional amount
     * that the int stockNum cannot.
     */
    public int isBulk;
    public double bulkStockNum;
    public String minCostPrice;
    public int saleType;
    public String saleSkuId;
    public List<StandardEditModel> standardList;
}
