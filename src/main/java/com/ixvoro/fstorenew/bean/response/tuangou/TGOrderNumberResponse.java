/*
 * Carries two integer counts for the home screen, named payNum and deliveryNum.
 */
package com.ixvoro.fstorenew.bean.response.tuangou;

/**
 * 文件描述：团购 订单数量
 */

public class TGOrderNumberResponse {
    public int payNum;
    public int deliveryNum;
}
