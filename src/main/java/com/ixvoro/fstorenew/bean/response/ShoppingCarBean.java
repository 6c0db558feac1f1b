/*
 * Current cart: count, amounts, items, member discount and member data. memberId starts at -1,
 * which stands for no member until it is set.
 */
package com.ixvoro.fstorenew.bean.response;

import java.util.List;

public class ShoppingCarBean {
    public int totalCount;                 // "totalCount": 10101,购物车信息
    public String actualAmount;            // "actualAmount": 10101,
    public List<CartSkuBean> skus;         //购物车所有商品列表
    public Double memberDiscount;          // "memberDiscount" : 10101,
    public String originalAmount;          // "originalAmount": 10101,

    public boolean memberCodeExpire;
    public String pointPayCode;

    //会员信息
    public long memberId = -1;
    /**
     * Boxed, so null when no member level is known.
     */
    public Integer memberLevel;
    public double afetrDisCountAmount;
}
