package com.ixvoro.fstorenew.view.chart;

/**
 * A date range picked for the flow or goods-sales report. timeType is the picker's source
 * (TimeselectorActivity.SOURCE_HOME_DATE or SOURCE_CHART_DATE, or ScreenActivity's page type), which
 * decides the report tab that takes the range.
 */
public class DateRangeEvent {
    public Long startTime;
    public Long endTime;
    public Integer timeType;

    public DateRangeEvent(long startTime, long endTime, int timeType) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.timeType = timeType;
    }
}
