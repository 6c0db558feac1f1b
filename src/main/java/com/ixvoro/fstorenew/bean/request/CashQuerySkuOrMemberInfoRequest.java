package com.ixvoro.fstorenew.bean.request;

/**
 * One key string serves both lookups, with no field saying which is meant.
 */
public class CashQuerySkuOrMemberInfoRequest {
  /**
   * skuKey是个关键字  查询会员可以传：  1、手机号 2、会员卡号  查询SKU 可以传：1、条形码 2、商品名称
   */
  public String skuKey;
}
