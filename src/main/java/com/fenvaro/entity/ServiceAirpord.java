/*
 * Airport pick-up offer: airport, car, seat count and price.
 */
package com.fenvaro.entity;

/**
 * 接机服务实体类
 */
public class ServiceAirpord {
    public String id;
    public String airport;
    public String car;
    public int seat_count;
    public int price;
}
