/*
 * Groups the order's extra-service lists, one list for each service type, so they travel together.
 * The lists start null and the setters store the references given, so callers should check for
 * null before iterating. Changes made to a list elsewhere also show through here.
 */
package com.fenvaro.entity;

import java.util.List;

/**
 * 额外服务的list集合
 *
 * 包括四个服务（机场，包车，美食，陪伴）
 */
public class ServiceCollection {
    public List<ServiceAirpord> serviceAirpordList;
    public List<ServiceCar> serviceCarList;
    public List<ServiceFood> serviceFoodList;
    public List<ServiceGard> serviceGardList;

    public List<ServiceAirpord> getServiceAirpordList() {
        return serviceAirpordList;
    }

    public void setServiceAirpordList(List<ServiceAirpord> serviceAirpordList) {
        this.serviceAirpordList = serviceAirpordList;
    }

    public List<ServiceCar> getServiceCarList() {
        return serviceCarList;
    }

    public void setServiceCarList(List<ServiceCar> serviceCarList) {
        this.serviceCarList = serviceCarList;
    }

    public List<ServiceFood> getServiceFoodList() {
        return serviceFoodList;
    }

    public void setServiceFoodList(List<ServiceFood> serviceFoodList) {
        this.serviceFoodList = serviceFoodList;
    }

    public List<ServiceGard> getServiceGardList() {
        return serviceGardList;
    }

    public void setServiceGardList(List<ServiceGard> serviceGardList) {
        this.serviceGardList = serviceGardList;
    }
}
