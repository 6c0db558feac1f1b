/*
 * Carries editable SKU values, all typed as strings including ids, prices and version, plus a list
 * of per-standard edit entries.
 */
package com.ixvoro.fstorenew.bean.request;

import java.util.List;

public class GoodsEditRequest {
  public String firstCategoryCode;
  public String saleSkuId;
  public String skuStatus;
  public String storeSkuId;
  public String skuName;
  public String minBarCode;
  public String unit;
  public String minStandard;
  public String costPrice;
  public String salesPrice;
  public String commodityOrigin;
  public String shelfLife;
  public String version;
  public List<StandardEditModel> standardList;
}
