package com.ixvoro.fstorenew.bean.response.tuangou;

import java.util.List;

/**
 * 文件描述：团购 清单
 */

public class TGManifestListResponse {

    public long storeOrderId;//订单号
    public int count;//未点‘完成’数量/当前订单商品数量
    public List<String> pic;//随机图
    public String createTimeStr;//创建时间
    public String storeName;//门店名称
    public int skuNum;//商品数量
    /**
     * Only codes 0 to 3 are listed: cancelled, pushed, in progress, done.
     */
    public int status;//状态：0：已取消 1：推送 2：进行中 3：完成

    /**
     * Counts of items marked done, to compare against count and skuNum.
     */
    public int countStore;//点完成数量
    public int skuNumStore;//点完成商品

    public String pushTimeStr;//推送时间

}
