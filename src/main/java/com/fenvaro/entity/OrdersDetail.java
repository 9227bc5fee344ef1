/*
 * Bundles an Orders record with its Rent, landlord and guest User objects, a day count, the
 * occupant list, four service categories and a rate. Each service category uses the same four
 * parallel fields: a price, a list, a has-flag and a summary string. Adding a category therefore
 * means adding all four fields plus their accessors. Fields are public, and the accessors only
 * copy values, so no total, flag or string is derived here.
 */
package com.fenvaro.entity;

import java.util.List;

public class OrdersDetail {
    
    /**
     * Orders also carries its own rent, user and landlord fields. The copies here are separate
     * references, and nothing keeps them in step.
     */
    public Orders orders;
    public Rent rent;
    public User landlord;
    public User quest;
    /**
     * Separate from orders.day_count; neither is computed from the other here.
     */
    public int dayCount;
    /**
     * Each entry holds one occupant's four string values, matching the live_person_* fields in
     * Orders.
     */
    public List<LivePerson> livePersonList;
    /**
     * The four service prices are ints set independently of their lists; no method sums list
     * entries into them.
     */
    public int serviceAirpordPrice;
    public int serviceCarPrice;
    public int serviceGardPrice;
    public int serviceFoodPrice;
    public List<ServiceAirpord> serviceAirpordList;
    public List<ServiceCar> serviceCarList;
    public List<ServiceFood> serviceFoodList;
    public List<ServiceGard> serviceGardList;

    /**
     * Stored as ints rather than booleans; the class does not restrict them to 0 and 1, or tie
     * them to whether the matching list is empty.
     */
    public int hasServiceAirpord;
    public int hasServiceCar;
    public int hasServiceFood;
    public int hasServiceGard;
    /**
     * Stored text, not built from the service lists; a list can change without its string
     * changing.
     */
    public String service_car_str;
    public String service_airpord_str;
    public String service_food_str;
    public String service_gard_str;
    /**
     * A double, unlike every price field here, which are all ints.
     */
    public double rate;

    public double getRate() {
        return rate;
    }

    public void setRate(double rate) {
        this.rate = rate;
    }

    public Orders getOrders() {
        return orders;
    }

    public void setOrders(Orders orders) {
        this.orders = orders;
    }

    public Rent getRent() {
        return rent;
    }

    public void setRent(Rent rent) {
        this.rent = rent;
    }

    public User getLandlord() {
        return landlord;
    }

    public void setLandlord(User landlord) {
        this.landlord = landlord;
    }

    public User getQuest() {
        return quest;
    }

    public void setQuest(User quest) {
        this.quest = quest;
    }

    public int getDayCount() {
        return dayCount;
    }

    public void setDayCount(int dayCount) {
        this.dayCount = dayCount;
    }

    public List<LivePerson> getLivePersonList() {
        return livePersonList;
    }

    public void setLivePersonList(List<LivePerson> livePersonList) {
        this.livePersonList = livePersonList;
    }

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

    public int getHasServiceAirpord() {
        return hasServiceAirpord;
    }

    public void setHasServiceAirpord(int hasServiceAirpord) {
        this.hasServiceAirpord = hasServiceAirpord;
    }

    public int getHasServiceCar() {
        return hasServiceCar;
    }

    public void setHasServiceCar(int hasServiceCar) {
        this.hasServiceCar = hasServiceCar;
    }

    public int getHasServiceFood() {
        return hasServiceFood;
    }

    public void setHasServiceFood(int hasServiceFood) {
        this.hasServiceFood = hasServiceFood;
    }

    public int getHasServiceGard() {
        return hasServiceGard;
    }

    public void setHasServiceGard(int hasServiceGard) {
        this.hasServiceGard = hasServiceGard;
    }

    public String getService_car_str() {
        return service_car_str;
    }

    public void setService_car_str(String service_car_str) {
        this.service_car_str = service_car_str;
    }

    public String getService_airpord_str() {
        return service_airpord_str;
    }

    public void setService_airpord_str(String service_airpord_str) {
        this.service_airpord_str = service_airpord_str;
    }

    public String getService_food_str() {
        return service_food_str;
    }

    public void setService_food_str(String service_food_str) {
        this.service_food_str = service_food_str;
    }

    public String getService_gard_str() {
        return service_gard_str;
    }

    public void setService_gard_str(String service_gard_str) {
        this.service_gard_str = service_gard_str;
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
}
