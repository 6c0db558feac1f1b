package com.ixvoro.fstorenew.bean.response;

public class CheckDraftSearchResponse {
    public String adjustOrderCode;//盘点单号
    public long operateTime;//创建时间
    /**
     * Status codes go from 10 up to 60.
     */
    public int status;//状态（10草稿，20待审核，30审核拒绝，40已审核; 50盘盈审核中；60已完成）
    public long adjustOrderId;//盘点主单id
    public long version;//版本号
    public String adjustUuid;//标记盘点的UUID 如果有多台设备做盘点使用。
    
}
