package com.ixvoro.fstorenew.bean.response.tuangou;

import java.util.List;

/**
 * orderId is an int here, while the list row uses a long.
 */
public class TGOrderDetailResponse {
    public int orderId;//订单ID
    public String orderCode;//订单Code
    public String createTime;//创建时间
    public String createTimeStr;

    public String memberName;//用户名
    public String nickName;///用户昵称
    public String consigneeName;//收货人
    public String consigneePhone;//收货人号码
    public String deliveryCode;//投递码
    /**
     * Amounts come as strings and are not parsed in this class.
     */
    public String sumPrice;//订单金额
    public String realPrice;//实际支付
    public List<TGOrderDetailItem> skuList;

    public int orderStatus;//订单状态：0：已取消 1：待支付（提货码） 2：待装车 3：待发货 4：已发货（用户待收货） 5：买家签收（超过72小时） 6：退货中 7：已退货

}
