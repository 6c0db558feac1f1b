/*
 * One standard edit entry; every field, including price, rate and ids, is a string.
 */
package com.ixvoro.fstorenew.bean.request;

public class StandardEditModel {
  public String standardName;
  public String barCode;
  public String salesPrice;
  public String rateWithMinBarCode;
  public String rank; //税率
  public String saleSkuId;
}
