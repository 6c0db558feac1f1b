/*
 * Category tree node whose childCategory list nests the same type, so a whole tree can be held
 * from one root. Each node keeps its parent code and id, level, leaf flag and nullable SKU count,
 * while isChecked and groupPosition start at false and 0 until set.
 */
package com.ixvoro.fstorenew.bean.response;

import java.util.List;

public class OnlineCategoryResponse {
    public String categoryCode;
    public long categoryId;
    public String categoryName;
    public List<OnlineCategoryResponse> childCategory;
    public String father;
    public long fatherCategoryId;
    public int level;
    public Long skuCount;
    public int leafNode;
    public boolean isChecked = false;
    public int groupPosition = 0;

    @Override
    public String toString() {
        // childCategory is printed through each child's own toString, so the output grows with the
        // whole subtree below this node.
        return "OnlineCategoryResponse{" +
                "categoryCode='" + categoryCode + '\'' +
                ", categoryId=" + categoryId +
                ", categoryName='" + categoryName + '\'' +
                ", childCategory=" + childCategory +
                ", father='" + father + '\'' +
                ", level=" + level +
                ", skuCount=" + skuCount +
                ", leafNode=" + leafNode +
                ", isChecked=" + isChecked +
                ", groupPosition=" + groupPosition +
                '}';
    }
}
