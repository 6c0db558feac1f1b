/*
 * Holds three nullable member pricing values; unset fields stay null, not zero.
 */
package com.ixvoro.fstorenew.bean;

public class MemberPayInfo {
  public Double discount;          //会员折扣
  public Double discountAmount;    //折扣金额
  public Integer memberLevel;      //会员等级
}
