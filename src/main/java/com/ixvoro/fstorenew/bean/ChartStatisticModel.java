package com.ixvoro.fstorenew.bean;

/**
 * One statistic card of the business / member analysis: its title, its value, the period text and
 * the change against the previous period. Values stay boxed so a missing one is null.
 */
public class ChartStatisticModel {
  public String title;
  public Double number;
  public String day;
  public Double rate;

  public ChartStatisticModel(String title, Double number, String day, Double rate) {
    this.title = title;
    this.number = number;
    this.day = day;
    this.rate = rate;
  }
}
