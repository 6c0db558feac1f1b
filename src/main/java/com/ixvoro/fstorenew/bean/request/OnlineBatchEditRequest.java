/*
 * Wraps a list of per-SKU batch edit items in one request.
 */
package com.ixvoro.fstorenew.bean.request;

import java.util.List;

public class OnlineBatchEditRequest {
  public List<OnlineBatchItemRequest> skuList;
}
