package com.ixvoro.fstorenew.bean.response;

public class CartSkuBean {
    public long storeSkuId;  //门店商品id
    public long saleSkuId;   //销售商品id
    public int saleType;     // 售卖方式 1: 包装售卖 2: 散装售卖
    public String barCode;
    public String skuCode;
    public String skuName;
    public String standardName; //定价规格名称
    /**
     * Local cart quantity, counted on the device.
     */
    public long count;//添加到购物车(本地)的商品数量
    public String salesPrice; //标准售价
    /**
     * fixedPrice is separate from salesPrice. Both are strings.
     */
    public String fixedPrice; //定制售价
    public String originalPrice; //标准售价

    public String costPrice; //成本价
    public String unit; //单位
    public String firstCategoryCode;//一级类目编码

    public int isSupportMemberBenefit; // 是否支持会员信息 0不支持,1支持
    public int skuStatus; // sku状态 //商品状态 1商品正常,2商品已下架
    /**
     * Cart version number, kept per item.
     */
    public long version; // 购物车 版本号
}
