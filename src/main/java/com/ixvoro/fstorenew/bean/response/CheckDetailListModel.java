package com.ixvoro.fstorenew.bean.response;

public class CheckDetailListModel {
    public String barCode;//商品条码
    public String skuName;//商品名称
    public String skuCode;//code
    public double costprice;//成本价
    public double salesprice;//标准售价
    public long stockbefore;//盘点前库存
    public long stockafter;//实盘库存
    /**
     * Example: stockafter 8 minus stockbefore 10 gives -2.
     */
    public long adjustOrderItemNum;//差异数（接口返回，本地数据库无）实盘库存 减去 盘点前库存
    /**
     * Example: -2 × cost price 3.5 gives -7.0. Boxed, so it may be null.
     */
    public Double adjustOrderItemAmount;//差异成本额（接口返回，本地数据库无）差异数 x 成本价
    public int isAdjust;//是否调整
    public long saleSkuId;//商品id
    public long itemId;//明细id
    public long version;//版本号
    public long adjustOrderId;//盘点主单id


}
