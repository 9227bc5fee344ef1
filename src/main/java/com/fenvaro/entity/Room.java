/*
 * Carries one room's details: beds, occupancy, toilet and window markers, price, cleaning fee,
 * deposit, minimum stay, rating, a list of Dict room settings and a single Cut. It stores state
 * only, and each field is public with a matching getter and setter. The two picture fields hold
 * the room's first image and the listing cover, and each is set independently.
 */
package com.fenvaro.entity;

import java.util.List;

public class Room {
    /**
     * Assigns nothing, so numbers start at 0 and roomSetList, cut and the strings stay null until
     * assigned; callers must check them before use.
     */
    public Room() {
    }

    public String id;
    public String house_id;
    public String name;
    public String picture;//首图（房间）
    public String picture_fm;//封面（房源）
    public int bed_count;
    public int live_count;
    /**
     * Stored as an int marker, like has_window, and no value is checked here.
     */
    public int has_toilet;
    public int common_price;

    public String house_set_id;
    public int has_window;
    /**
     * A long with no unit stated in this class; it is stored as given.
     */
    public long create_time;
    public String theme;
    public String descr;
    public int clear_price;//清洁费用
    public double point;

    /**
     * setRoomSetList keeps the reference it is given without copying it, so later changes to that
     * list show through getRoomSetList.
     */
    public List<Dict> roomSetList;
    public double month_discount;//月比例
    public int pledge;
    /**
     * Defaults to 0; nothing here checks it against any booking length.
     */
    public int min_day_count;
    /**
     * A single object that stays null until setCut is called.
     */
    public Cut cut;

    public double getPoint() {
        return point;
    }

    public int getMin_day_count() {
        return min_day_count;
    }

    public void setMin_day_count(int min_day_count) {
        this.min_day_count = min_day_count;
    }

    public int getPledge() {
        return pledge;
    }

    public void setPledge(int pledge) {
        this.pledge = pledge;
    }

    public List<Dict> getRoomSetList() {
        return roomSetList;
    }

    public void setRoomSetList(List<Dict> roomSetList) {
        this.roomSetList = roomSetList;
    }

    public Cut getCut() {
        return cut;
    }

    public void setCut(Cut cut) {
        this.cut = cut;
    }

    public void setPoint(double point) {
        this.point = point;
    }

    public double getMonth_discount() {
        return month_discount;
    }

    public void setMonth_discount(double month_discount) {
        this.month_discount = month_discount;
    }

    public String getTheme() {
        return theme;
    }

    public String getDescr() {
        return descr;
    }

    public int getClear_price() {
        return clear_price;
    }

    public void setClear_price(int clear_price) {
        this.clear_price = clear_price;
    }

    public void setDescr(String descr) {
        this.descr = descr;
    }

    public void setTheme(String theme) {
        this.theme = theme;
    }

    public int getHas_window() {
        return has_window;
    }

    public void setHas_window(int has_window) {
        this.has_window = has_window;
    }

    public long getCreate_time() {
        return create_time;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }

    public String getHouse_set_id() {
        return house_set_id;
    }

    public void setHouse_set_id(String house_set_id) {
        this.house_set_id = house_set_id;
    }

    public int getCommon_price() {
        return common_price;
    }

    public void setCommon_price(int common_price) {
        this.common_price = common_price;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getHouse_id() {
        return house_id;
    }

    public void setHouse_id(String house_id) {
        this.house_id = house_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getPicture_fm() {
        return picture_fm;
    }

    public void setPicture_fm(String picture_fm) {
        this.picture_fm = picture_fm;
    }

    public int getBed_count() {
        return bed_count;
    }

    public void setBed_count(int bed_count) {
        this.bed_count = bed_count;
    }

    public int getLive_count() {
        return live_count;
    }

    public void setLive_count(int live_count) {
        this.live_count = live_count;
    }

    public int getHas_toilet() {
        return has_toilet;
    }

    public void setHas_toilet(int has_toilet) {
        this.has_toilet = has_toilet;
    }
}
