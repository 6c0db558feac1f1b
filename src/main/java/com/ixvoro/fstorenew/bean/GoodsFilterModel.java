package com.ixvoro.fstorenew.bean;

/**
 * One row of the goods filter drawer: a category (name, selection, code), or, for the first row,
 * the two stock-order choices. The selection before the first change is kept so that closing the
 * drawer without confirming can put it back.
 */
public class GoodsFilterModel {
  public String name;
  public boolean isSeleted;
  public String categoryCode;
  /** Ascending stock order ("ASC"); set only on the order row. */
  public GoodsFilterModel orderModel;
  /** Descending stock order ("DESC"); set only on the order row. */
  public GoodsFilterModel resOrderModel;
  /** Selection saved before the first change; null when nothing is saved. */
  private Boolean savedCheck;

  public GoodsFilterModel(String name, boolean selected, String categoryCode) {
    this.name = name;
    this.isSeleted = selected;
    this.categoryCode = categoryCode;
  }

  public GoodsFilterModel(GoodsFilterModel order, GoodsFilterModel reverseOrder) {
    this.orderModel = order;
    this.resOrderModel = reverseOrder;
  }

  /** Saves the current selection unless one is already saved, so the first state is kept. */
  public void saveInitialCheck() {
    if (savedCheck == null) {
      savedCheck = isSeleted;
    }
    if (orderModel != null) orderModel.saveInitialCheck();
    if (resOrderModel != null) resOrderModel.saveInitialCheck();
  }

  /** Puts back the saved selection, if any, and forgets it. */
  public void restoreData() {
    if (savedCheck != null) {
      isSeleted = savedCheck;
    }
    savedCheck = null;
    if (orderModel != null) orderModel.restoreData();
    if (resOrderModel != null) resOrderModel.restoreData();
  }

  /** Forgets the saved selection, keeping the current one. */
  public void clearSaveData() {
    savedCheck = null;
    if (orderModel != null) orderModel.clearSaveData();
    if (resOrderModel != null) resOrderModel.clearSaveData();
  }
}
