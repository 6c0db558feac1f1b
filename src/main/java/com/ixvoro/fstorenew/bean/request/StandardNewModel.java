/*
 * Holds one pricing standard for a new product as plain public string fields, with the sale price
 * kept as text.
 */
package com.ixvoro.fstorenew.bean.request;

public class StandardNewModel {
    public String standardName;//规格名称
    public String salesPrice;//售价， 两位小数
    public String barCode;
    public String rateWithMinBarCode;
    public String rank;//规格排序
}
