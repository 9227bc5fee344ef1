/*
 * A home-page discounted listing: cut and original prices, plus its Rent.
 */
package com.fenvaro.entity;

/**
 * 首页特惠
 */
public class Cut {
    public String name;
    public String cut_time;
    public int cut_price;
    public int org_price;
    public double cut_count;//折扣
    public Rent rent;
}
