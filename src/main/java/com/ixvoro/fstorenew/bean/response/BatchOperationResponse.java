package com.ixvoro.fstorenew.bean.response;

public class BatchOperationResponse {

    /**
     * skuName : 东北大米
     * categoryName : 日配
     * saleSkuId : 22578771853205504
     * standardName : 1件
     * salesprice : 0.02
     * onlineStockNum : 增加200件库存
     * setSalesPrice : 设置在线售价100.32元
     */

    public String skuName;
    public String categoryName;
    public Long saleSkuId;
    public String standardName;
    public String salesprice;
    /**
     * onlineStockNum and setSalesPrice hold display text, as in the sample above. stockNum is the
     * numeric stock.
     */
    public String onlineStockNum;
    public String setSalesPrice;
    public String unit;
    public String salesOnlinePrice;
    public Long stockNum;
}
