package com.fenvaro.entity;

public class Chat {
    public String id;
    public String from_id;
    public String to_id;
    public String content;
    public long create_time;
    public String create_time_name;
}
