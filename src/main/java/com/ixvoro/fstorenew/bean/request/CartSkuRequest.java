/*
 * Describes one cart line with a count, SKU identifiers, name and unit text, and price fields.
 */
package com.ixvoro.fstorenew.bean.request;

public class CartSkuRequest {
  public long count;
  public long saleSkuId;
  public String skuCode;
  /**
   * The cost values are strings here, while the changed price is a nullable Double.
   */
  public String skuCostPrice;
  public String skuName;
  public String standardName;
  public String unit;
  public String barCode;
  public Double changedPrice;
  public int isPriceChanged;
  public String firstCategoryCode;
  public String skuPrimeCost;
  public String skuSalesCost;
}
