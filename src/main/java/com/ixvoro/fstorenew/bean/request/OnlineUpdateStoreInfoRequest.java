/*
 * Carries the editable store settings in one object: opening hours, address parts, service area,
 * minimum order price, status, contact and version.
 */
package com.ixvoro.fstorenew.bean.request;

public class OnlineUpdateStoreInfoRequest {

  /**
   * businessEndTime : 17:00
   * businessStartTime : 07:00
   * city :
   * county :
   * detailAddress :
   * o2oUserId : 10
   * onlineStockAvailable : 0
   * province :
   * serviceArea :
   * startingPrice : 16
   * storeId : 10
   * storeImageUrl :
   * storeStatus : 0：营业，1：繁忙，2：打烊，3：休息
   * telephoneNumber :
   * version : 1570770395117
   */

  public String businessEndTime;
  /**
   * Opening and closing times are plain strings in hour:minute form, as the sample above shows,
   * and nothing here parses them.
   */
  public String businessStartTime;
  public String city;
  public String county;
  public String detailAddress;
  public Long o2oUserId;
  /**
   * onlineStockAvailable is a primitive int, so it reads as 0 when unset.
   */
  public int onlineStockAvailable;
  public String province;
  public String serviceArea;
  public Double startingPrice;
  public Long storeId;
  public String storeImageUrl;
  /**
   * storeStatus is a primitive int, so an unset status reads as 0, the first code in the list
   * above.
   */
  public int storeStatus;
  public String telephoneNumber;
  public Long version;

  /**
   * Fields print in alphabetical order, which matches declaration order. String fields are quoted
   * and numeric fields are not.
   */
  @Override
  public String toString() {
    return "OnlineUpdateStoreInfoRequest{" +
        "businessEndTime='" + businessEndTime + '\'' +
        ", businessStartTime='" + businessStartTime + '\'' +
        ", city='" + city + '\'' +
        ", county='" + county + '\'' +
        ", detailAddress='" + detailAddress + '\'' +
        ", o2oUserId=" + o2oUserId +
        ", onlineStockAvailable=" + onlineStockAvailable +
        ", province='" + province + '\'' +
        ", serviceArea='" + serviceArea + '\'' +
        ", startingPrice=" + startingPrice +
        ", storeId=" + storeId +
        ", storeImageUrl='" + storeImageUrl + '\'' +
        ", storeStatus=" + storeStatus +
        ", telephoneNumber='" + telephoneNumber + '\'' +
        ", version=" + version +
        '}';
  }
}
