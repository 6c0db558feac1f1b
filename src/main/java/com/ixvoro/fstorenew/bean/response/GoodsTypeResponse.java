/*
 * One top-level category with its code, name and numeric id, plus a boolean checked flag.
 */
package com.ixvoro.fstorenew.bean.response;

public class GoodsTypeResponse {

    /**
     * categoryCode : 05
     * categoryName : 乳制品
     * firstCategoryId : 47201047425097728
     */

    public String categoryCode;
    public String categoryName;
    public long firstCategoryId;
    public boolean checked;
}
