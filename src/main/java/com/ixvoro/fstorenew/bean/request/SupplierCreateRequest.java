package com.ixvoro.fstorenew.bean.request;

/**
 * Every field is a String, so any field left unset is sent as null.
 */
public class SupplierCreateRequest {
    public String supplierName;//供应商名称
    public String contactor;//联系人
    public String contactPhone;//联系人电话
    public String supplierFixedPhone;//供应商固定电话
    public String supplierAddress;//供应商地址
    public String driverName;//送货司机
    public String driverPhone;//司机电话
}
