/*
 * One goods line inside an online order: counts, barcode, price strings, profit, codes, name,
 * standard and unit. Two transient fields, isFirst and originCount, hold local-only state beside
 * the payload fields.
 */
package com.ixvoro.fstorenew.bean.response;

public class OnlineOrderDetailResponse {
    /**
     * Boxed Long, so an absent count is null and must be checked before unboxing.
     */
    public Long actualDeliveringNum;//": 0," - 实际配货数量
    public String barCode;//": " - 商品条码
    public String costPrice;//": " - 商品进价
    public Long orderDetailId;//": 0, " - 订单详情Id
    public Long orderTime;//":null, " - 下单时间
    public String profit;//":0.0, " - 商品单货利润
    public String salesPrice;//": " 0.0 - 商品售价
    public String skuCode;//":" - 商品码 | 商品编码
    public String skuName;//":" - 商品名称
    public String standard;//": " - 商品规格
    public String totalSalesPrice;//": 0.0 " - 商品金额
    public String unit;//": " - 商品单位

    //本地使用字段，不返回JSON
    public transient boolean isFirst;//是否是订单详情的第一项
    /**
     * transient keeps this field out of serialization, so any value here is set locally, not read
     * from the payload.
     */
    public transient Long originCount;//原始订单，提交未下单使用


    /**
     * Prints only the payload fields. The transient isFirst and originCount are left out.
     */
    @Override
    public String toString() {
        return "OnlineOrderDetailResponse{" +
                "actualDeliveringNum=" + actualDeliveringNum +
                ", barCode='" + barCode + '\'' +
                ", costPrice='" + costPrice + '\'' +
                ", orderDetailId=" + orderDetailId +
                ", orderTime=" + orderTime +
                ", profit='" + profit + '\'' +
                ", salesPrice='" + salesPrice + '\'' +
                ", skuCode='" + skuCode + '\'' +
                ", skuName='" + skuName + '\'' +
                ", standard='" + standard + '\'' +
                ", totalSalesPrice='" + totalSalesPrice + '\'' +
                ", unit='" + unit + '\'' +
                '}';
    }
}
