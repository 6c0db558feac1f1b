package com.ixvoro.fstorenew.bean.response.tuangou;

/**
 * 文件描述：团购 订单项目
 */

public class TGOrderDetailItem {

    public String skuName;//商品名称
    public long num;//订单商品数量
    public long skuActivityId;//sku活动ID

    /**
     * These are boxed, so they stay null, not 0, when the response omits them.
     */
    public Double salePrice;//价格
    public Double sum;//总价
    public String image;

    public boolean isOverNum;
    public long pickNum;
    public String skuCode;
}
