/*
 * Configures a line chart and fills it from a list of response objects, with one point per
 * element. The constructor applies fixed chart settings. setData then pulls one double per
 * element, builds entries indexed from 0, and applies the data set, axes, marker, line data,
 * legend and description before redrawing. The date type given at construction decides where axis
 * labels and the marker count back from: a day before now, or the date of the last list element,
 * which extractValues stores in customDate.
 */
package com.ixvoro.fstorenew.MPChart;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;

import com.ixvoro.fstorenew.R;
import com.ixvoro.fstorenew.bean.response.LineChartBusinessResponse;
import com.ixvoro.fstorenew.bean.response.LineChartMemberResponse;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.ArrayList;
import java.util.List;

/**
 * 折线图辅助类
 *
 */
public class LineChartHelper {

	private LineChart chart;
	/**
	 * Plotted y values, replaced on each setData call; the x-axis and marker setup read its size
	 * as the day count.
	 */
	private List<Double> values;
	private Description description;
	private Legend legend;
	private LineDataSet dataSet;
	private LineData lineData;
	private MyMarkerView markerView;
	private Context context;
	private String dateType;
	/**
	 * End date for the custom date type, copied from the last list element by extractValues; it
	 * stays 0 until then.
	 */
	private long customDate;

	public LineChartHelper(Context context, LineChart chart, String dateType) {
		this.chart = chart;
		this.context = context;
		this.dateType = dateType;
		setupChart();
	}

	/**
	 * The list must be non-empty, because extractValues reads its first element. Each Entry takes
	 * its index as x and keeps the source element as its data object.
	 */
	public void setData(List list) {
		values = extractValues(list);
		List<Entry> yVals = new ArrayList<>();
		for (int i = 0; i < values.size(); i++) {
			Entry entry = new Entry(i, values.get(i).floatValue(), list.get(i));
			yVals.add(entry);
		}
		// The data set must exist before setupLineData wraps it, and values and customDate must be
		// set before the axis and marker steps read them.
		createDataSet(yVals);
		setupXAxis();
		setupYAxis();
		setupMarkerView();
		setupLineData();
		setupLegend();
		setupDescription();
		refresh();

	}

	private List<Double> extractValues(List list) {
		List<Double> values = new ArrayList<>();
		// The first element's type decides how the whole list is cast. A list of any other type
		// yields no values, so the chart gets an empty data set.
		if (list.get(0) instanceof LineChartBusinessResponse) {
			// dateType is compared with == against the custom-range literal. On a match, the last
			// element's date becomes the end date for the axis and the marker.
			if (dateType == "自定义")
				customDate = ((LineChartBusinessResponse) list.get(list.size()-1)).date;
			for (LineChartBusinessResponse response : (List<LineChartBusinessResponse>) list) {
				// A null statistic is plotted as 0.0, so point indexes stay aligned with list
				// positions.
				if (response.statistic == null){
					values.add(0.0);
				}
				else {
					values.add(response.statistic);

				}
			}
		} else if (list.get(0) instanceof LineChartMemberResponse) {
			if (dateType == "自定义")
				customDate = ((LineChartMemberResponse) list.get(list.size()-1)).date;
			for (LineChartMemberResponse response : (List<LineChartMemberResponse>) list) {
				if (response.statistic == null){
					values.add(0.0);
				}
				else {
					values.add(response.statistic.doubleValue());

				}
			}
		}
		return values;
	}

	public void clearHighlight() {
		chart.highlightValue((com.github.mikephil.charting.highlight.Highlight) null);
	}

	// 设置marker
	private void setupMarkerView() {
		// The marker gets the point count and, for the custom type, the same end date as the
		// x-axis formatter, so both name the same day for an index.
		if (dateType == "自定义")
			markerView = new MyMarkerView(context, values.size(),true,customDate);
		else
			markerView = new MyMarkerView(context, values.size());
		chart.setMarker(markerView);
		// Drops any highlight left over from the previous data.
		clearHighlight();
	}

	// 设置折线数据
	private void setupLineData() {
		lineData = new LineData(dataSet);
		lineData.setDrawValues(false);
		chart.setData(lineData);
	}

	public void clearChart() {
		// With null data the chart shows the no-data text set in setupChart.
		chart.setData(null);
		chart.invalidate();
	}

	public void refresh() {
		chart.invalidate();
	}

	// 设置图例
	private void setupLegend() {
		legend = chart.getLegend();
		legend.setEnabled(false);
	}

	// 设置描述
	private void setupDescription() {
		description = new Description();
		description.setEnabled(false);
		chart.setDescription(description);
	}

	private void createDataSet(List<Entry> yVals) {
		dataSet = new LineDataSet(yVals, "销售额");
		// 图例名称
		dataSet.setColor(Color.parseColor("#2751A3"));
		dataSet.setLineWidth(2.0f);
		dataSet.setDrawCircles(false);
		dataSet.setHighLightColor(ContextCompat.getColor(context, R.color.color275Blue));
		dataSet.setHighlightLineWidth(2.0f);
		dataSet.setDrawHorizontalHighlightIndicator(false);
		dataSet.setMode(LineDataSet.Mode.LINEAR);
	}

	private void setupYAxis() {
		YAxis yAxisLeft = chart.getAxisLeft();
		yAxisLeft.setDrawAxisLine(false);
		yAxisLeft.setTextSize(12f);
		yAxisLeft.setTextColor(Color.parseColor("#FF999999"));
		yAxisLeft.setDrawZeroLine(false);
		yAxisLeft.setXOffset(12f);
		yAxisLeft.setPosition(YAxis.YAxisLabelPosition.INSIDE_CHART);

		YAxis yAxisRight = chart.getAxisRight();
		yAxisRight.setEnabled(false);

		yAxisLeft.setDrawGridLines(true);
		yAxisLeft.setGridLineWidth(2.0f);
		yAxisLeft.setGridColor(Color.parseColor("#FFE5E5E5"));
		yAxisLeft.enableGridDashedLine(5f, 5f, 0f);
		// Five left-axis labels are requested but not forced, and IntAxisFormatter shows them as
		// whole numbers.
		yAxisLeft.setLabelCount(5, false);
		yAxisLeft.setValueFormatter(new IntAxisFormatter());
	}

	private void setupXAxis() {
		XAxis xAxis = chart.getXAxis();
		xAxis.setTextColor(Color.parseColor("#FF999999"));
		xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
		xAxis.setAxisLineColor(Color.parseColor("#FFE5E5E5"));
		xAxis.setAxisLineWidth(1.0f);
		// Granularity 1 keeps labels on whole indexes, so each label falls on one day.
		xAxis.setGranularity(1.0f);
		// With 7 or more points, exactly 7 evenly spaced labels are forced. With fewer, one label
		// is used per point, so 5 points give 5 labels.
		if (values.size() >= 7)
			xAxis.setLabelCount(7, true);
		else 
			xAxis.setLabelCount(values.size());
		// A minimum of 0 lines the axis start up with the first entry's index.
		xAxis.setAxisMinimum(0.0f);
		xAxis.setDrawGridLines(false);
		xAxis.setTextSize(12f);
		if (dateType == "自定义")
			xAxis.setValueFormatter(new DateAxisFormatter(values.size(), true, customDate));
		else
			xAxis.setValueFormatter(new DateAxisFormatter(values.size()));
	}

	private void setupChart() {
		chart.setDrawBorders(false);
		chart.setExtraTopOffset(0.0f);
		chart.setMinOffset(15.0f);
		chart.setNoDataText("暂无数据");
		// 需要颜色值而非资源 id
		chart.setNoDataTextColor(ContextCompat.getColor(chart.getContext(), R.color.black));
		chart.setScaleEnabled(false);
	}
}
