/*
 * One sales report row: amounts, cost and profit as text, trade ids, time, type, discounts, pickup
 * code and refund state. It also defines two nested enums. Each enum maps an integer code to a
 * display label and a color resource id, and can be looked up by that integer.
 */
package com.ixvoro.fstorenew.bean.response;

import com.ixvoro.fstorenew.R;

public class ReportModel {

    public String amount;
    public Integer payStatus;//订单状态
    public String cashierTradeId;  //": "20180625000002",//收银机交易id
    public String costprice;  //": "2.5",//成本价
    public String payMethodCN;  //": "会员卡",//支付方式
    public String primeCost;  //": "12.5",//总成本
    public String profit;  //": "2.5",//总利润
    public String salesprice;  //": "15.0",//售卖价格
    public String tradeSequenceId;  //": "36047840783838465",//销售交易id
    public Long tradeTime; //": 1529929663664,//交易时间
    public int tradeType; //": 1,//交易类型

    public Double memberDiscount;// 会员折扣
    public String freePenny;// 免零费
    public Double promotions;// 优惠折扣

    public String originalTradeSequenceId;// 提货码
    public String uuid;

    /**
     * 积分抵扣
     **/
    public String pointDeductAmount;
    /**
     * A String, while ReturnType is keyed by int, so parse it before calling
     * ReturnType.valueOf(int).
     */
    public String ifRefundStatus;//退款状态 -1 未退款 0 退款中 1 退款成功 2 退款失败
    public int refundStatus;

    /**
     * Refund states, each pairing a code from -1 to 2 with a label and an R.color id for showing
     * it.
     */
    public enum ReturnType {
        NOT(-1, "未退款", R.color.colorTextDefault),
        UNKNOWN(0, "退款中", R.color.colorTextDefault),
        SUCCESS(1, "退款成功", R.color.color09BB07Green),
        FAIL(2, "退款失败", R.color.colorF43530Red);
        private String strName;
        private int value;
        private int color;

        ReturnType(int value, String strName, int color) {
            this.value = value;
            this.strName = strName;
            this.color = color;
        }

        public String strName() {
            return strName;
        }

        public int value() {
            return value;
        }

        public int color() {
            return color;
        }

        /**
         * Scans values() in declaration order and returns the constant whose code equals value, or
         * null if none matches. For example, 1 gives SUCCESS and 3 gives null, so check for null
         * before calling strName or color. This overload sits beside the implicit valueOf(String)
         * that every enum has.
         */
        public static ReturnType valueOf(int value) {

            for (ReturnType each : values()) {
                if (each.value == value) {
                    return each;
                }
            }
            return null;
        }

    }

    /**
     * Payment result states, built the same way as ReturnType with codes -1 to 2.
     */
    public enum typeInfo {
        NOT(-1, "未支付", R.color.colorTextDefault),
        UNKNOWN(0, "未知", R.color.colorTextDefault),
        SUCCESS(1, "成功", R.color.color09BB07Green),
        FAIL(2, "失败", R.color.colorF43530Red);


        private String strName;
        private int value;
        private int color;

        typeInfo(int value, String strName, int color) {
            this.value = value;
            this.strName = strName;
            this.color = color;
        }

        public String strName() {
            return strName;
        }

        public int value() {
            return value;
        }

        public int color() {
            return color;
        }

        /**
         * Same linear search as ReturnType.valueOf; returns null for any code outside -1 to 2.
         */
        public static typeInfo valueOf(int value) {

            for (typeInfo each : values()) {
                if (each.value == value) {
                    return each;
                }
            }
            return null;
        }

    }
}
