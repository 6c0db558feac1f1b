/*
 * Bundles a total quantity, a price and a list of detail items into one object.
 */
package com.ixvoro.fstorenew.bean;

import com.ixvoro.fstorenew.bean.request.OnlineConfirmDetailsRequest;

import java.util.List;

public class OrderDetailTransformModel {
    public Long actualNumber;
    public Double actualPrice;
    public List<OnlineConfirmDetailsRequest> list;

  /**
   * Argument order is quantity, list, price, which differs from the field order; the list
   * reference is stored as passed.
   */
  public OrderDetailTransformModel(Long actualNumber, List<OnlineConfirmDetailsRequest> list, Double actualPrice) {
    this.actualNumber = actualNumber;
    this.list = list;
    this.actualPrice = actualPrice;
  }
}
