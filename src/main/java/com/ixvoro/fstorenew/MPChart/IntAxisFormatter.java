/*
 * Shows axis values as whole numbers by truncating toward zero, so 4.9 reads as 4.
 */
package com.ixvoro.fstorenew.MPChart;

import com.github.mikephil.charting.formatter.ValueFormatter;

/*
 * 坐标值为整型
 */
public class IntAxisFormatter extends ValueFormatter {

	@Override
	public String getFormattedValue(float value) {
		return String.valueOf((int) value);
	}
}
