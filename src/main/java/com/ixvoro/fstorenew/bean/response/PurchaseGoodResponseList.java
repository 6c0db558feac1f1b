/*
 * A purchase order page: total record count, monthly statistics rows and order rows.
 */
package com.ixvoro.fstorenew.bean.response;

import java.util.List;

public class PurchaseGoodResponseList {
    public int recordsTotal;
    public List<PurchaseStatisticsResponse> statisList;
    public List<PurchaseGoodResponse> list;
}
