package com.ixvoro.fstorenew.bean.response.tuangou;

import java.util.List;

/**
 * count and countStore count kinds of goods, while skuNum and skuNumStore count pieces; for
 * example, 3 kinds and 10 pieces.
 */
public class TGMenifestDetailResponse {

    public long storeOrderId;//订单号
    public int count;//当前订单商品种类数
    public String createTimeStr;//创建时间
    public String storeName;//门店名称
    public long skuNum;//当前订单商品总件数
    public int status;//状态：0：已取消 1：推送 2：进行中 3：完成

    public long countStore;//点完成种类数
    public long skuNumStore;//点完成商品件数

    public String pushTimeStr;//推送时间
    public String finishTimeStr;//结束时间
    public List<TGMenifestDetailSku> skuActivities;
}
