/*
 * Holds one category's bar chart entry with text fields and a nullable statistic, and getValue
 * turns that statistic into a share of a total the caller supplies; toString prints every field.
 */
package com.ixvoro.fstorenew.bean.response;

public class BarChartGoodsResponse {
    public String categoryCode; // 类目编码
    public String categoryName; // 品类名称
    public String date; // 日期
    public String linkRelative; // 同比
    public String proportion; // 占比
    public Double statistic; // 统计数据

    /**
     * 获取所占比例
     * @param totalValue 总值
     * @return 所占比例，无效数据时为0
     */
    public double getValue(double totalValue) {
        // The null check comes first, so the later comparisons never unbox null, and a total of 0
        // never reaches the division. For example, a statistic of 25 with a total of 100 gives
        // 0.25, while a statistic of -3 gives 0.
        return statistic == null || totalValue <= 0 || statistic <= 0 ? 0 : statistic / totalValue;
    }

    @Override
    public String toString() {
        return "BarChartGoodsResponse{" +
                "categoryCode='" + categoryCode + '\'' +
                ", categoryName='" + categoryName + '\'' +
                ", date='" + date + '\'' +
                ", linkRelative='" + linkRelative + '\'' +
                ", proportion='" + proportion + '\'' +
                ", statistic='" + statistic + '\'' +
                '}';
    }
}
