/*
 * One SKU line of an order detail: codes, prices as text, current and original count, ids, names
 * and version.
 */
package com.ixvoro.fstorenew.bean.response;

public class OrderDetailSkuBean {
    public String barCode; //": "8",
    public String costPrice; // ": 8.0,
    /**
     * A primitive long, so it defaults to 0. originCount is a boxed Long and can be null.
     */
    public long count; // ": 5,
    public String firstCategoryCode; // ": "07",
    public Long originCount; // ": 5,
    public String originalPrice; // ": 8.0,
    public long saleSkuId; // ": 4,
    public String salesPrice; // ": 8.0,
    public String skuCode; // ": "1",
    public String skuName; // ": "苹果",
    public String standardName; // ": "斤",
    public String unit; // ": "斤",
    public long version;
}
