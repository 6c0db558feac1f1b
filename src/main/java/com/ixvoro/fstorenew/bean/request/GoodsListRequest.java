/*
 * Search, sort and category filters. Paging defaults to start 0 and length 20.
 */
package com.ixvoro.fstorenew.bean.request;

import java.util.List;

public class GoodsListRequest {
  public String skuKey;
  public String orderField;
  public String orderType;//升序 asc , 降序 desc
  public Integer start = 0;
  public Integer length = 20;
  public List<String> categoryCodes;
}
