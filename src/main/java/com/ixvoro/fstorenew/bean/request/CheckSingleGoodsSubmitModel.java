package com.ixvoro.fstorenew.bean.request;

public class CheckSingleGoodsSubmitModel {
  public long saleSkuId;  //店内SKU主键
  /**
   * itemId is the only boxed id here, so it alone may be null.
   */
  public Long itemId;  //详情id
  public String skuCode;  //商品编码
  public long currStockTime;  //实时键数
  public long stockbefore;  //原在库数
  public long stockafter;  //实在库数
  public String barCode;  //条形码
  public double costprice;  //成本价
  public double salesprice;  //售价
  public long version;
  public int isAdjust;  //是否调整，0否，1是
}
