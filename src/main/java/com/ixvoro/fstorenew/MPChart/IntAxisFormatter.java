package com.ixvoro.fstorenew.MPChart;

import com.github.mikephil.charting.c.f;

/*
 * 坐标值为整型
 */
public class IntAxisFormatter extends f {

	@Override
	public String a(float value) {
		// The cast truncates toward zero, so 2.9 shows "2" and -2.9 shows "-2".
		return String.valueOf((int) value);
	}
}
