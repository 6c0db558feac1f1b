/*
 * Search, category and status filters with paging; length is a nullable Long while start is an
 * int.
 */
package com.ixvoro.fstorenew.bean.request;

import java.util.List;

public class OnlineGoodListRequest {
  public String skuKey;
  public int start;
  public Long length;
  public Long categoryId;
  /**
   * 1：在架；0：离架
   */
  public Integer putawayStatus;

  public List<Integer> statusList;

}
