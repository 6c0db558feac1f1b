/*
 * Wraps a list of business line chart points.
 */
package com.ixvoro.fstorenew.bean.response;

import java.util.List;

public class LineChartBusinessResponseList {

   public List<LineChartBusinessResponse> responseData;
}
