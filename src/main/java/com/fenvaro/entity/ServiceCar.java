/*
 * Records one chartered-car request tied to a user and an order: the car, seat count, base fee,
 * service time, a safety field and the number of days. Each field is public with a getter and
 * setter, and no price is computed from them here.
 */
package com.fenvaro.entity;

/**
 * 包车服务实体类
 */
public class ServiceCar {

    public String id;//主键id
    public String user_id;
    public String orders_id;
    public String car;
    public int seat_count;//车座数
    /**
     * Only a base figure; this class keeps no total combining it with car_day or service_time.
     */
    public int base_price;//基础费用
    public int service_time;//服务时长
    /**
     * Stored as an int, and its values are not checked here.
     */
    public int safety;
    /**
     * Defaults to 0 until it is set.
     */
    public int car_day;//包车天数


    public String getOrders_id() {
        return orders_id;
    }

    public void setOrders_id(String orders_id) {
        this.orders_id = orders_id;
    }

    public int getCar_day() {
        return car_day;
    }

    public void setCar_day(int car_day) {
        this.car_day = car_day;
    }

    public String getId() {
        return id;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCar() {
        return car;
    }

    public void setCar(String car) {
        this.car = car;
    }

    public int getSeat_count() {
        return seat_count;
    }

    public void setSeat_count(int seat_count) {
        this.seat_count = seat_count;
    }

    public int getBase_price() {
        return base_price;
    }

    public void setBase_price(int base_price) {
        this.base_price = base_price;
    }

    public int getService_time() {
        return service_time;
    }

    public void setService_time(int service_time) {
        this.service_time = service_time;
    }

    public int getSafety() {
        return safety;
    }

    public void setSafety(int safety) {
        this.safety = safety;
    }
}
