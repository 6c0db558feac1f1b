package com.ixvoro.fstorenew.bean.response;

/**
 * standardList is a raw String here, not a parsed list. skuCode and mapCode are separate fields.
 */
public class BarcodeGoodsModel {

    /**
     * firstCategoryCode
     * 一级类目CODE
     */
    public String firstCategoryCode;
    /**
     * categoryName :
     * 类目名称
     */

    public String categoryName;
    /**
     * skuName :
     * 商品名称
     */

    public String skuName;
    /**
     * minBarCode :
     * 最小单位条码
     */

    public String minBarCode;
    /**
     * standardList :
     * 规格信息
     */

    public String standardList;
    /**
     * commodityOrigin :
     * 生产地
     */

    public String commodityOrigin;
    /**
     * shelfLife :
     * 保质期
     */

    public String shelfLife;
    /**
     * unit :
     * 商品单位
     */

    public String unit;
    /**
     * minStandard :
     * 最小单位规格
     */

    public String minStandard;
    /**
     * skuCode :
     * 商品码（mapCode）
     */
    public String skuCode;
    /**
     * mapCode :
     * 地图码
     */

    public String mapCode;
}
