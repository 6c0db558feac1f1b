/*
 * Describes a new SKU: name, unit, code, category, string prices, shelf life, origin and
 * per-standard entries.
 */
package com.ixvoro.fstorenew.bean.request;

import java.util.List;

public class SkuInfoModel {
  public String skuName;
  public String unit;
  public String skuCode;
  public String firstCategoryCode;
  public String costPrice;
  public String salesPrice;
  public String shelfLife;
  public String commodityOrigin;
  /**
   * saleType is a primitive int, so an unset value reads as 0, which is not one of the listed
   * codes.
   */
  public int saleType;//销售类型（1：零售，2：称重，3：拆箱）
  public String minStandard;//最小包装清单
  public String minBarCode;//最小包装条码
  public List<StandardNewModel> standardList;
  public String mapCode;//门店无码 SKU没有总部SKU编码，要用这个字段 记录下商家编码

}
