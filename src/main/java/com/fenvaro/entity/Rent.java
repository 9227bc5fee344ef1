/*
 * Describes a rentable listing: its prices, deposit, long and short stay policies, front money,
 * location, cover picture, and a flag telling whether the record is a whole house or a single
 * room. It only stores values; each field is public and has a getter and setter. The isHouse flag
 * is read through isHouse() and written through setHouse, the JavaBean boolean form. Bean tools
 * therefore see a property called house, not isHouse.
 */
package com.fenvaro.entity;

public class Rent {
    public String id;
    public String name;
    /**
     * Whole-unit integer price, while the two front money fields below are doubles, so arithmetic
     * mixing them widens to double.
     */
    public int common_price;
    public String descr;
    public String theme;
    public String house_set_id;
    /**
     * Kept separately for short and long stays, and nothing in this class picks between the two
     * values.
     */
    public double front_money_short;
    public double front_money_long;
    public int pledge;//押金

    /**
     * A double ratio with no range check; any value, including 0 or more than 1, is stored as
     * given.
     */
    public double month_discount;//月比例
    /**
     * Plain int fields, like policy_short; this class defines no allowed values and checks none.
     */
    public int policy_long;//长租
    public int policy_short;//短租

    public String user_id;
    public String addr;
    /**
     * Held as one string; this class never parses it into separate coordinates.
     */
    public String latlng;

    public String house_name;
    public String picture_fm;//房源房间封面

    public int clear_price;//清洁费用
    public double point;
    public int rent_type;//租房类型
    /**
     * Defaults to false, so a Rent built without a call to setHouse counts as a room.
     */
    public boolean isHouse = false; //区分是房源还是房间，默认为房间

    public String house_id;
    public String county;
    public String city;
    /**
     * Defaults to 0; any other value is stored without a check, and nothing in this class filters
     * on it.
     */
    public int isDelete = 0;//删除标记，默认为0

    public String getHouse_id() {
        return house_id;
    }

    public void setHouse_id(String house_id) {
        this.house_id = house_id;
    }

    public int getPledge() {
        return pledge;
    }

    public void setPledge(int pledge) {
        this.pledge = pledge;
    }

    public String getPicture_fm() {
        return picture_fm;
    }

    public int getRent_type() {
        return rent_type;
    }

    public void setRent_type(int rent_type) {
        this.rent_type = rent_type;
    }

    public void setPicture_fm(String picture_fm) {
        this.picture_fm = picture_fm;
    }

    /**
     * Named in the JavaBean boolean style, so bean tools pair it with setHouse below as the
     * property house.
     */
    public boolean isHouse() {
        return isHouse;
    }

    public int getPolicy_long() {
        return policy_long;
    }

    public void setPolicy_long(int policy_long) {
        this.policy_long = policy_long;
    }

    public double getMonth_discount() {
        return month_discount;
    }

    public void setMonth_discount(double month_discount) {
        this.month_discount = month_discount;
    }

    public String getHouse_name() {
        return house_name;
    }

    public void setHouse_name(String house_name) {
        this.house_name = house_name;
    }

    public double getPoint() {
        return point;
    }

    public void setPoint(double point) {
        this.point = point;
    }

    /**
     * Writes the isHouse field; the parameter is named house, matching the accessor pair rather
     * than the field.
     */
    public void setHouse(boolean house) {
        isHouse = house;
    }

    public int getIsDelete() {
        return isDelete;
    }

    public void setIsDelete(int isDelete) {
        this.isDelete = isDelete;
    }

    public int getClear_price() {
        return clear_price;
    }

    public void setClear_price(int clear_price) {
        this.clear_price = clear_price;
    }

    public int getPolicy_short() {
        return policy_short;
    }

    public void setPolicy_short(int policy_short) {
        this.policy_short = policy_short;
    }

    public String getCounty() {
        return county;
    }

    public void setCounty(String county) {
        this.county = county;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getCommon_price() {
        return common_price;
    }

    public void setCommon_price(int common_price) {
        this.common_price = common_price;
    }

    public String getDescr() {
        return descr;
    }

    public void setDescr(String descr) {
        this.descr = descr;
    }

    public String getTheme() {
        return theme;
    }

    public void setTheme(String theme) {
        this.theme = theme;
    }

    public String getHouse_set_id() {
        return house_set_id;
    }

    public void setHouse_set_id(String house_set_id) {
        this.house_set_id = house_set_id;
    }

    public double getFront_money_short() {
        return front_money_short;
    }

    public void setFront_money_short(double front_money_short) {
        this.front_money_short = front_money_short;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getAddr() {
        return addr;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }

    public String getLatlng() {
        return latlng;
    }

    public void setLatlng(String latlng) {
        this.latlng = latlng;
    }

    public double getFront_money_long() {
        return front_money_long;
    }

    public void setFront_money_long(double front_money_long) {
        this.front_money_long = front_money_long;
    }
}
