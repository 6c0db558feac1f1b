/*
 * Full record of one supplier: code, name, address, contacts, phones, delivery driver, id,
 * version, a deletion flag and audit fields.
 */
package com.ixvoro.fstorenew.bean.response;

/**
 * id, version and both times are Strings here, not numbers. attribute is the only int, so it reads
 * 0 when absent. Parse the others before comparing or sorting them.
 */
public class SupplierDetailsResponse {

      /**
        *  - 供应商编码
       **/
      public String  machineCode;
      /**
        *  - 供应商名称
       **/
      public String  supplierName;
      /**
        *  - 供应商地址
       **/
      public String  supplierAddress;
      /**
        *  - 业务员名称
       **/
      public String  contactor;
      /**
        *  - 供应商固定电话
       **/
      public String  supplierFixedPhone;
      /**
        *  - 电话
       **/
      public String  contactPhone;
      /**
        *  - 联系人
       **/
      public String  userName;

      /**
        *  - 配送员电话
       **/
      public String  driverPhone;
      /**
        *  - 配送员姓名
       **/
      public String  driverName;
      /**
        *  - 主键
       **/
      public String  id;
      /**
        *  - 版本id
       **/
      public String  version;
      /**
        *  - 0-删除 1-可用
       **/
      public int  attribute;
      /**
        *  - 创建人
       **/
      public String  creater;
      /**
        *  - 更新人
       **/
      public String  updater;
      /**
        *  - 创建时间
       **/
      public String  createTime;
      /**
        *  - 最后更新时间
       **/
      public String  lastUpdateTime;
}
