package com.ixvoro.fstorenew.bean.response;

public class CheckListModel {
    public String adjustOrderCode;//盘点单号
    public long operateTime;//创建时间
    /**
     * Same status codes as the draft search response.
     */
    public int status;//状态（10草稿，20待审核，30审核拒绝，40已审核; 50盘盈审核中；60已完成）
    public long adjustOrderId;//盘点主单id
    public long version;//版本号
    public String adjustUuid;//标记盘点的UUID 如果有多台设备做盘点使用。

    public long adjustNum;//总差异数（接口返回，本地数据库无）
    public long adjustTakingTotalNum;//盘点总数（接口返回，本地数据库无）
    public long skuKindCount;//商品种类数（接口返回，本地数据库无）
    public double costDifference;//成本差异（接口返回，本地数据库无）

    /**
     * Defaults to 1, so rows are list items unless set to 2.
     */
    public int type = 1;//1 表示盘点列表item  2 表示盘点活动
}
