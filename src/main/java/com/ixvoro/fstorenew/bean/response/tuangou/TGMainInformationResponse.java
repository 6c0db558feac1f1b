package com.ixvoro.fstorenew.bean.response.tuangou;

/**
 * 文件描述：首页info
 */

public class TGMainInformationResponse {
    /**
     * Order counts arrive as strings, while amounts are doubles that default to 0 when absent.
     */
    public String todayOrderSum;//今日订单数
    public double todaySumPrice;//今日销售额前
    public double todayProfitSum;//今日盈利额度
    public double todayCommission;//今日提成

    public String monthOrderSum;//月订单数
    public double monthSumPrice;//月销售额
    public double monthProfitSum;//月 盈利额度
    public double monthCommission;//月 提成

    public String remark;
}
