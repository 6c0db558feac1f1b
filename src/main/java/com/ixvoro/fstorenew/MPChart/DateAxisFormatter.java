/*
 * Turns an x-axis index into a MM.dd date label by counting whole days back from an end date. The
 * end date is either one day before now or a custom end time given at construction.
 */
package com.ixvoro.fstorenew.MPChart;

import android.text.format.DateFormat;

import com.github.mikephil.charting.formatter.ValueFormatter;

/**
 * 坐标轴日期格式化
 *
 */
public class DateAxisFormatter extends ValueFormatter {

	int days;
	long customEndTime;
	boolean useCustomEnd;

	public DateAxisFormatter(int days) {
		this.days = days;
		this.useCustomEnd = useCustomEnd;

	}

	public DateAxisFormatter(int days, boolean useCustomEnd, long endTime) {
		this.days = days;
		this.useCustomEnd = useCustomEnd;
		this.customEndTime = endTime;
	}

	@Override
	public String getFormattedValue(float value) {
		// Index days-1 maps to the end date and each lower index is one day earlier, so with days
		// 7, value 0 gives six days before the end. The float offset is truncated to long before
		// it is scaled to milliseconds.
		if (!useCustomEnd)
			return DateFormat
					.format("MM.dd",
							(System.currentTimeMillis() - (long) 24 * 60 * 60
									* 1000) - (long) (days - value - 1) * 24
									* 60 * 60 * 1000).toString();
		else
			return DateFormat
					.format("MM.dd",
							(customEndTime) - (long) (days - value - 1) * 24
									* 60 * 60 * 1000).toString();

	}
}
