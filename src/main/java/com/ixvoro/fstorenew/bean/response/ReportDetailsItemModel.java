package com.ixvoro.fstorenew.bean.response;

public class ReportDetailsItemModel {
    public String barCode; //": "国外包子",//条码
    public String costprice; //": "3",//成本价
    public String count; //": 26,//销售数量
    public boolean ifExtraGift; // 是否赠品 true 是 false
    /**
     * isBulk is a "1" or "0" string, while ifExtraGift is a real boolean.
     */
    public String isBulk; // 是否散货 1 是 0 否
    public String primeCost; //": "1.5",//总成本
    public String profit; //": "0.0",//总利润
    public String saleprice; //": "8.0",//售卖价格
    public String skuName; //": "国外包子-20180627",//商品名
}
