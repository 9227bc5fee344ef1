package com.fenvaro.entity;

public class Price {
    public String foreign_id;//房源或房间id
    public String date;//yyyy-MM-dd
    public int price;//<=0 不可租
}
