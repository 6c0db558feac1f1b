/*
 * Stock-check draft summary holding the total checked count, SKU kind count, cost difference and
 * total difference, along with the order id, code, version, operation time and remark.
 */
package com.ixvoro.fstorenew.bean.response;

/**
 * 查询盘点草稿明细统计数据
 */
public class CheckDetailStatisticResponse {
    public long adjustTakingTotalNum;//盘点总数（接口返回，本地数据库无）
    public long skuKindCount;//商品种类数（接口返回，本地数据库无）
    public String adjustOrderCode;//盘点单号
    public double costDifference;//成本差异（接口返回，本地数据库无）
    public long operateTime;
    public long adjustOrderId;
    public long version;
    public long adjustNum;//总差异数（接口返回，本地数据库无）;
    public String remark;//说明
}
