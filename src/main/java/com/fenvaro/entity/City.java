/*
 * A city with its country id and a latitude/longitude text.
 */
package com.fenvaro.entity;

public class City {
    public String id;
    public String name;
    public String country_id;
    public String latlng;
}
