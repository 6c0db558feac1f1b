/*
 * Total record count together with a list of CheckSearchSingleGoodsModel rows.
 */
package com.ixvoro.fstorenew.bean.response;

import java.util.List;

public class NoCheckListResponse {

    public long recordsTotal;
    public List<CheckSearchSingleGoodsModel> list;
}
