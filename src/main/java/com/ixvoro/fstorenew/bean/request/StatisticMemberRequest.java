package com.ixvoro.fstorenew.bean.request;

public class StatisticMemberRequest {
    /**
     * dateType must be 1, 2 or 3. Both dates are timestamps taken at the start and end of a day.
     */
    public int dateType;//统计维度 1-日 2-周 3-月
    public long startDate;//开始时间，时间戳，一天的开始时间
    public long endDate;//结束时间，时间戳，一天的结束时间
}
