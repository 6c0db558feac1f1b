package com.ixvoro.fstorenew.bean.request;

/**
 * id and version are strings here, not numbers. Send back the version that was last read.
 */
public class SupplierEditRequest {
    public String id;//供应商ID
    public String version;//供应商版本号
    public String supplierFixedPhone;//供应商固定电话
    public String contactor;//联系人
    public String contactPhone;//联系人电话
    public String supplierAddress;//供应商地址
    public String driverName;//送货司机
    public String driverPhone;//司机电话
    public String supplierName;//供应商名称
}
