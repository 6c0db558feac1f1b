/*
 * One point of a member line chart with a timestamp, a nullable statistic and a type. The no-arg
 * constructor leaves date at 0 and the other two fields null.
 */
package com.ixvoro.fstorenew.bean.response;

public class LineChartMemberResponse {
    public long date;//时间戳，订单日期
    public Double statistic;//统计数据
    public String dataType;

    public LineChartMemberResponse() {
    }

    public LineChartMemberResponse(long date, Double statistic, String dataType) {
        this.date = date;
        this.statistic = statistic;
        this.dataType = dataType;
    }
}
