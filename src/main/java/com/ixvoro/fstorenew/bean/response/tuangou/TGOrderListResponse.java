package com.ixvoro.fstorenew.bean.response.tuangou;

import java.util.List;

/**
 * 文件描述：购　订单
 */

public class TGOrderListResponse {

    public int orderStatus;//订单状态：0：已取消 1：待支付（提货码） 2：待装车 3：待发货 4：已发货（用户待收货） 5：买家签收（超过72小时） 6：退货中 7：已退货
    public long orderId;//订单号
    public String deliveryCode;//投递码
    public String consigneeName;//收货人
    public String consigneePhone;//收货人号码
    public String createTime;//下单时间
    public String closeTimeStr;//关闭时间
    public String finishTimeStr;//完成时间
    public String createTimeStr;
    public List<TGSkuListItem> skuList;//商品

    /**
     * Transient fields are skipped by Java serialization and by Gson's default settings, so they
     * hold only local display state.
     */
    public transient boolean isEnd;
    /**
     * 0 marks an ordinary row and 1 a "done" row.
     */
    public transient int itemType = 0;//0:正常 1：点完成
    public transient String skuName;//商品名称
    public transient long num;//订单商品数量
    public transient long skuActivityId;//sku活动ID
    public transient double salePrice;//价格
    public transient double sum;//总价

    public transient boolean isOverNum;
    public transient long pickNum;

}
