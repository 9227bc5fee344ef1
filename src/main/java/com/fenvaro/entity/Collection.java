/*
 * Holds a single collection record as a plain data object. It contains the ids of a user and a
 * rent, the related User and Rent objects, a creation time in numeric and text form, and a list of
 * Dict entries. Every field is public, and the accessors only copy values without checks.
 */
package com.fenvaro.entity;

import java.util.List;

public class Collection {
    

    public String id;
    public String user_id;
    
    public User user;
    /**
     * rent_id and rent are independent fields; setting one does not update the other.
     */
    public String rent_id;
    public Rent rent;
    public long create_time;
    public String create_time_name;
    /**
     * Stays null until it is set, so callers iterating it must check first.
     */
    public List<Dict> userServiceList;

    public List<Dict> getUserServiceList() {
        return userServiceList;
    }

    public void setUserServiceList(List<Dict> userServiceList) {
        this.userServiceList = userServiceList;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getRent_id() {
        return rent_id;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public String getCreate_time_name() {
        return create_time_name;
    }

    public void setCreate_time_name(String create_time_name) {
        this.create_time_name = create_time_name;
    }

    public Rent getRent() {
        return rent;
    }

    public void setRent(Rent rent) {
        this.rent = rent;
    }

    public void setRent_id(String rent_id) {
        this.rent_id = rent_id;
    }

    public long getCreate_time() {
        return create_time;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }
}
