/*
 * Plain data holder for one chart period or point, with public mutable fields. Each constructor
 * fills only its own group of fields; the rest keep Java defaults of 0, null and false.
 */
package com.ixvoro.fstorenew.MPChart;

public class ChartItem {

	public long startTime;
	public long endTime;
	public String title;
	public String text;
	public int count;
	public boolean selected;
	public boolean enabled;

	public ChartItem(long startTime, long endTime, String title, String text, int count) {
		this.startTime = startTime;
		this.endTime = endTime;
		this.title = title;
		this.text = text;
		this.count = count;

	}

	public ChartItem(boolean selected, int count, boolean enabled) {
		this.selected = selected;
		this.count = count;
		this.enabled = enabled;
	}

}
