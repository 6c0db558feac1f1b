/*
 * Holds one supplier's id, name, contact person and phone as strings.
 */
package com.ixvoro.fstorenew.bean;

public class SupplierItemModel {
  public String id;
  public String supplierName;
  public String contactor;
  public String contactPhone;
}
