/*
 * Bundles one sale's payment entries, cart lines, cashier, totals and member benefit data.
 */
package com.ixvoro.fstorenew.bean.request;

import com.ixvoro.fstorenew.bean.MemberPayInfo;

import java.util.List;

public class PayRequest {
  public String cashierUUID;
  public String tradeUUID;
  public List<PayMethodRequest> payMethodList;
  public List<CartSkuRequest> skuList;
  public String cashierName;
  /**
   * amount is an int, while totalPrice and primeCost are strings.
   */
  public int amount;
  public String totalPrice;
  public String primeCost;  //订单的总成本价
  public Long coreMemberId; //百思会员id号
  public MemberPayInfo memberBenefits; //会员信息

}
