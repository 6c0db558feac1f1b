package com.ixvoro.fstorenew.bean.response;

import com.ixvoro.fstorenew.bean.request.StandardNewModel;

import java.util.List;

/**
 * Details of one SKU found for shelving: codes, names, origin, smallest standard and barcode,
 * shelf life, category, unit and its standards.
 */
public class ShelfSkuDetailResp {
    public String firstCategoryCode;
    public String skuCode;
    public String skuName;
    public String commodityOrigin;
    public String minStandard;
    public String minBarCode;
    public String shelfLife;
    public String mapCode;
    public String categoryName;
    public String unit;
    /**
     * Elements are StandardNewModel from the request package, reused here.
     */
    public List<StandardNewModel> standardList;
}
