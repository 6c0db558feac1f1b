/*
 * One hit of an online SKU search. It carries the ids, versions, name, image, online stock, online
 * price and shelf status, but no local stock or check fields.
 */
package com.ixvoro.fstorenew.bean.response;

public class OnlineSkuSearchItemResponse {

    public  Long  saleSkuId;//": 11,// " - 商品销售Id
    public  Long  basicSkuId;
    public  Long  skuVersion;
    public  Long  o2oSkuId;//": 2978,//" - 线上商品Id
    public  Long  o2oSkuVersion;
    public  Long  categoryId;//-所属商品分类Id
    public  String  skuName;//": "商品名称",//商品名称
    public  String  imageUrl;/*商品图片*/
    public  Long  onlineStockNum;//": 2,
    public  String salesOnlinePrice;//售卖价格
    public  int    putawayStatus;//": 1 //商品在售状态。上下架标志：1-上架2-下架

}
