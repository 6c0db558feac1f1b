/*
 * Sales row for one product in which every value, counts and money alike, is held as a string.
 */
package com.ixvoro.fstorenew.bean.response;

public class GoodsSaleModel {

    public String skuName;
    public String barCode;
    public String skuCode;
    public String saleNum;
    public String isBulk;
    public String totalSales;
    public String totalCosts;
    public String totalProfit;
    public String grossProfitRate;
    public String backNum;

}
