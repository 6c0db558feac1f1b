/*
 * Holds the shared currency symbol prefix, which any code may reassign.
 */
package com.ixvoro.fstorenew.view.pandian.helper;

public class CurrencyConstants {
    //默认金额为人民币符号
    public static String  symbol = "¥";

}
