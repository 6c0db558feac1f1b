/*
 * Totals for one report date: average and total sales, profit, count, and discount sums.
 */
package com.ixvoro.fstorenew.bean.response;

public class ReportSumResponse {

    public String avgSales;  //": "2.5",//平均销售额
    public String dateStr;  //": "2018-06-25",//时间字符串
    public String totalSales;  //": "2.5",//总销售额
    public String totalProfit;  //": "2.5",//总利润
    public String totalCount;  //": "2.5",//总订单数
    /**
     * Boxed Doubles here can be null when absent, unlike the String totals.
     */
    public Double totalMemberDiscount;

    public String totalPointDeductAmount;// 积分抵扣金额
    public Double totalFreePenny;// 免零费 ,
    public Double totalPromotions;// 优惠折扣

}
