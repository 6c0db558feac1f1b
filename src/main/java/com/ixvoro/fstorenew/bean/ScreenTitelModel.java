/*
 * Single-field holder for one title string.
 */
package com.ixvoro.fstorenew.bean;

public class ScreenTitelModel {
  public String titleName;
}
