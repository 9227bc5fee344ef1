/*
 * A meal service offer; name holds a meal-slot code, not text.
 */
package com.fenvaro.entity;

/**
 * 餐饮服务实体类
 */
public class ServiceFood {
    public String id;
    public int name;//0/1/2 餐次
    public int price;
    public String descr;
}
