/*
 * Wraps the list of group-buy orders.
 */
package com.ixvoro.fstorenew.bean.response;

import com.ixvoro.fstorenew.bean.response.tuangou.TGOrderListResponse;

import java.util.List;

/**
 * desc   : 团购订单List
 */
public class TGOrderList {

    public List<TGOrderListResponse> orderList;
}
