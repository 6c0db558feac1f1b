/*
 * One row of the online goods list. It carries sale, basic and online SKU ids with their versions,
 * names, stock counts, price strings, shelf status and UI flags. It implements Cloneable so that
 * clone can return a field-by-field copy.
 */
package com.ixvoro.fstorenew.bean.response;

public class OnlineItemGoodResponse implements Cloneable{
    public  Long  saleSkuId;//": 11,// " - 商品销售Id
    public  Long  basicSkuId;
    public  Long  skuVersion;
    public  Long  o2oSkuId;//": 2978,//" - 线上商品Id
    public  Long  o2oSkuVersion;
    public  Long  categoryId;//-所属商品分类Id
    public  String  skuName;//": "商品名称",//商品名称
    public  String  imageUrl;/*商品图片*/
    public  Long  stockNum;//
    public  Long  onlineStockNum;//": 2,
    public  int   onlineStockAvailable;//":1线上商品库存可用 线上商品库存可用1：可用，0：不可用
    public  String  price;//售卖价格
    public  String  salesprice;//售卖价格
    public  String  salesOnlinePrice;//售卖价格
    public  int putawayStatus;//": 1 //商品在售状态。上下架标志：1-上架2-下架
    public boolean isChecked;
    /**
     * Starts false, so stock is hidden until code sets this flag.
     */
    public boolean needShowInventory=false;

    public OnlineItemGoodResponse() {

    }
    /**
     * Object.clone copies every field into a new instance. Every field is a primitive, String or
     * Long, so reassigning a field on the copy leaves the source row unchanged. Cloneable on the
     * class keeps the exception from being thrown.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

}
