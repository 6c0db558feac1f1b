/*
 * Pairs one category id with a list of basic SKU ids.
 */
package com.ixvoro.fstorenew.bean.request;

import java.util.List;

public class AddNoCategoryRequest {
  public Long categoryId;
  public List<Long> basicSkuIds;
}
