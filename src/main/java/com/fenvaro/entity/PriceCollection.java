/*
 * Holds the integer price figures of one order: the day count, the room rent, the service,
 * cleaning and front-service amounts, the overall total, and one total for each extra service. It
 * computes nothing itself. Every field is public and also has a plain getter and setter, so writes
 * through either path change the same state. Whatever builds the order must fill in the total
 * itself.
 */
package com.fenvaro.entity;

/**
 * 订单费用实体类
 */
public class PriceCollection {
    /**
     * Stays 0 until it is set, since the class has no constructor that assigns it.
     */
    public int dayCount;//订单天数
    public int house_price;//房间租金
    public int service_price;//服务费用
    public int clear_price;
    public int front_service_price;
    /**
     * Not derived from the other fields here; setAll_price or a direct write is the only way it
     * changes.
     */
    public int all_price;//总费用

    /**
     * This and the three per-service totals below are kept apart from service_price, and each one
     * is set on its own.
     */
    public int serviceAirpordPrice;//机场接送的总价格
    public int serviceGardPrice;//守护陪伴的总价格
    public int serviceCarPrice;//包车服务的总价格
    public int serviceFoodPrice;//美食打卡的总价格


    public int getHouse_price() {
        return house_price;
    }

    public void setHouse_price(int house_price) {
        this.house_price = house_price;
    }

    public int getServiceAirpordPrice() {
        return serviceAirpordPrice;
    }

    public void setServiceAirpordPrice(int serviceAirpordPrice) {
        this.serviceAirpordPrice = serviceAirpordPrice;
    }

    public int getServiceCarPrice() {
        return serviceCarPrice;
    }

    public void setServiceCarPrice(int serviceCarPrice) {
        this.serviceCarPrice = serviceCarPrice;
    }

    public int getServiceFoodPrice() {
        return serviceFoodPrice;
    }

    public void setServiceFoodPrice(int serviceFoodPrice) {
        this.serviceFoodPrice = serviceFoodPrice;
    }

    public int getServiceGardPrice() {
        return serviceGardPrice;
    }

    public void setServiceGardPrice(int serviceGardPrice) {
        this.serviceGardPrice = serviceGardPrice;
    }

    public int getDayCount() {
        return dayCount;
    }

    public void setDayCount(int dayCount) {
        this.dayCount = dayCount;
    }


    public int getService_price() {
        return service_price;
    }

    public void setService_price(int service_price) {
        this.service_price = service_price;
    }

    public int getClear_price() {
        return clear_price;
    }

    public void setClear_price(int clear_price) {
        this.clear_price = clear_price;
    }

    public int getAll_price() {
        return all_price;
    }

    public void setAll_price(int all_price) {
        this.all_price = all_price;
    }

    public int getFront_service_price() {
        return front_service_price;
    }

    public void setFront_service_price(int front_service_price) {
        this.front_service_price = front_service_price;
    }
}
