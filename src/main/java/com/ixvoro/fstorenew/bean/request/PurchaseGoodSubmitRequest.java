/*
 * Holds one purchase line: item and SKU ids, cost, amount, quantity, unit and a packaging flag.
 */
package com.ixvoro.fstorenew.bean.request;

public class PurchaseGoodSubmitRequest {

  public Long itemId;
  public String costprice;
  public String amount;
  public String unit;
  public int isBulk; //（成箱为1，零售为0）
  public long saleSkuId;
  public int skuStatus;
  public String standardName;
  public String standardNum;
  public  String barcode;
  public int buynum;
  public String skuName;

  /**
   * Sets only amount, buynum and costprice; the no-argument constructor below leaves every field
   * at its default.
   */
  public PurchaseGoodSubmitRequest(String amount,int buynum,String costprice){
    this.amount = amount;
    this.buynum = buynum;
    this.costprice = costprice;
  }

  public PurchaseGoodSubmitRequest(){

  }

}
