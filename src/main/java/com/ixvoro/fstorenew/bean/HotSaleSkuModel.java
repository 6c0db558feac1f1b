/*
 * Mutable holder for one product entry. The constructor sets only categoryName and type; every
 * other field stays null or zero until assigned.
 */
package com.ixvoro.fstorenew.bean;

public class HotSaleSkuModel {
  public String name;
  public String spec;
  public String imgUrl;
  public String barCode;
  public Double price;
  public long id;
  public long rankId;
  public long first_category_code;
  public String city;
  public long createTime;
  public String categoryName;
  public int type; //（1：当地爆款，2：最新上市，3:今日特惠）

  public HotSaleSkuModel(String categoryName, int type) {
    this.categoryName = categoryName;
    this.type = type;
  }
}
