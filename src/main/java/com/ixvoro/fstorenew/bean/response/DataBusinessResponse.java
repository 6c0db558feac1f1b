package com.ixvoro.fstorenew.bean.response;

public class DataBusinessResponse {
    /**
     * Every metric is a boxed Double, so a missing value stays null instead of becoming 0.
     */
    public Double salesAmount;//营业额
    public Double salesAmountLinkRelative;//营业额同比
    public Double orderCount;//订单量
    public Double orderCountLinkRelative;//订单量同比
    public Double pct;//客单价
    public Double pctLinkRelative;//客单价同比
    public Double profit;//毛利额
    public Double profitLinkRelative;//毛利额同比
    public Double profitRate;//毛利率
    public Double profitRateLinkRelative;//毛利率同比

}
