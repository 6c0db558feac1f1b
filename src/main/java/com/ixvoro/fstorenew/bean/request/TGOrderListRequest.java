package com.ixvoro.fstorenew.bean.request;

public class TGOrderListRequest {
    public Long storeId;
    /**
     * Holds a single value. "Completed" covers three statuses, so it needs several queries or
     * server-side grouping.
     */
    public Integer orderStatus;//订单状态：清单筛选   -1：拣货中  2：已发货  3：已收货  5：已拣货  6：已退货  7：门店拒收   筛选已发货：2    筛选已完成：（3：已收货  6：已退货  7：门店拒收）
    public int start;//记录偏移量，默认0，从0开始偏移
    public int length;//每页条数，默认30
}
