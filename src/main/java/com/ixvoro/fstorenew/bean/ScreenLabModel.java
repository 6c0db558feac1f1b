/*
 * Holds one label entry with a name, an id, integer flags and a selected state.
 */
package com.ixvoro.fstorenew.bean;

public class ScreenLabModel {
  public String screenName;
  public int shelvesType;
  public int isFirstAll;//1:第一个全部
  public int isSingeline;//是否面单
  public boolean isSelected;
  public String screenId;
}
