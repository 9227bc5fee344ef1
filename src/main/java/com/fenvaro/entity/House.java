/*
 * Listing data exchanged with the server through Gson: address, photos, rules, check-in times,
 * capacity, prices, deposits, policies and amenity lists.
 */
package com.fenvaro.entity;

import java.util.List;

/**
 * 房源实体类. Sent back to the server whole as houseStr, so the fields are the server's keys.
 */
public class House {
    /**
     * Gson matches JSON keys to field names exactly, so renaming any field here breaks both
     * reading and sending.
     */
    public String id;
    public String user_id;
    /**
     * Nested whole, so serialising a House also serialises the landlord User.
     */
    public User user;//房东
    public String name;
    public String descr;
    public String addr;
    public String true_addr;
    public String latlng;
    public String country_id;
    public String city_id;
    public String picture;//逗号分隔的图片地址
    public String picture_fm;//封面
    public String rule;
    public String in_time;
    public String out_time;
    public String house_set_id;
    public String around_set_id;
    public String service_food_str;
    public String service_airpord_str;
    public String service_car_str;
    public String service_gard_str;
    public int rent_type;//0 整套 1 单间 2 床位
    public int house_type;
    public int is_approve;//0 编辑中 1 提交审核 2 审核未通过 3 审核通过
    public int room_count;
    public int bathroom_count;
    public int live_count;
    public int station_count;
    public int common_price;
    public int clear_price;
    public int pledge;
    public int min_day_count;
    public int policy_short;
    public int policy_long;
    public double front_money_short;
    public double front_money_long;
    public double month_discount;
    public double point;
    public int show_price;
    public int month_price;
    /**
     * Gson leaves these lists null, not empty, when the JSON lacks them.
     */
    public List<Dict> userServiceList;
    public List<Dict> houseSetList;
    public List<Dict> aroundSetList;
}
