/*
 * One point of a business line chart, made of a timestamp, a nullable statistic and a data type
 * string, all set by the single constructor.
 */
package com.ixvoro.fstorenew.bean.response;

public class LineChartBusinessResponse {

    public long date;//时间戳，订单日期
    public Double statistic;//统计数据
    public String dataType;



    public LineChartBusinessResponse(long date, Double statistic, String dataType) {
        this.date = date;
        this.statistic = statistic;
        this.dataType = dataType;
    }
}
