/*
 * One image of a goods item, with its ids and url; flag starts at 0 until set.
 */
package com.ixvoro.fstorenew.bean.response;

public class OnlineGoodImageResponse {
    public Long imageId;
    public Long saleSkuId;
    public Long standardId;
    public String url;
    public int flag=0; //0：表示本地图片，1：数据库存在的图片
}
