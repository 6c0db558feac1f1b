/*
 * Holds one online goods item as shown on its detail screen: ids, category, names, stock counts,
 * three price strings and the shelf status. It also carries two image lists. imageList starts null
 * until something assigns it. imgIdList starts as an empty ArrayList, so ids of images picked for
 * deletion can be added without a null check.
 */
package com.ixvoro.fstorenew.bean.response;

import java.util.ArrayList;
import java.util.List;

public class OnlineGoodDetailResponse {

    public Long relationStandardId;  //-规格关联Id
    public Long  o2oSkuId;//": 2978,//" - 线上商品Id
    public Long  standardId;//规格Id
    public Long id;  //线上skuId
    public Long categoryId;//": 20859,
    public String categoryName;//": "顺延",
    public String skuName;//": "线上订单配货",
    public String barCode;//": "9236168",
    public Long stockNum;//": 190,
    public Long onlineStockNum;//": 2,
    /**
     * A primitive int, so it reads 0 when the value is absent, unlike the boxed Long ids, which
     * stay null.
     */
    public int onlineStockAvailable;
    public String unit;//": "包",
    public String standardName;//": "件",
    public String salesprice;//": "10.00",
    public String salesOnlinePrice;//": "10.00",
    public String setSalesPrice;
    public int putawayStatus;//": 1 //商品在售状态。上下架标志：1-上架2-下架

    /*商品图片已上传列表*/
    public List<OnlineGoodImageResponse> imageList ;
    /*选中商品图片待删除列表*/
    public List<Long> imgIdList=new ArrayList<>();

    /**
     * Does nothing, so every field keeps its default: null, 0, or the empty imgIdList.
     */
    public OnlineGoodDetailResponse() {

    }
}
