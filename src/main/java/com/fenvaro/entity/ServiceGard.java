/*
 * Records one companion service request for a user and an order: where it takes place, its service
 * time, whether a car is included, the total fee and the number of days. All fields are public
 * with getters and setters, and the total is stored rather than worked out from the other fields.
 */
package com.fenvaro.entity;

public class ServiceGard {

    public String id;//主键id
    public String user_id;
    public String orders_id;
    public String local;//陪伴地点
    public int service_time;//服务时长
    /**
     * An int marker rather than a boolean, so any int value is accepted.
     */
    public int has_car;//有车
    /**
     * Holds the full fee, unlike ServiceCar, which keeps only a base_price.
     */
    public int price;//总费用
    /**
     * Defaults to 0 until it is set; no check ties it to service_time.
     */
    public int gard_day;//陪玩天数

    public String getId() {
        return id;
    }

    public String getOrders_id() {
        return orders_id;
    }

    public void setOrders_id(String orders_id) {
        this.orders_id = orders_id;
    }

    public int getGard_day() {
        return gard_day;
    }

    public void setGard_day(int gard_day) {
        this.gard_day = gard_day;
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

    public String getLocal() {
        return local;
    }

    public void setLocal(String local) {
        this.local = local;
    }

    public int getService_time() {
        return service_time;
    }

    public void setService_time(int service_time) {
        this.service_time = service_time;
    }

    public int getHas_car() {
        return has_car;
    }

    public void setHas_car(int has_car) {
        this.has_car = has_car;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }
}
