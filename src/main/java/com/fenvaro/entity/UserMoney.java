package com.fenvaro.entity;

/**
 * 收款账户
 */
public class UserMoney {
    public String id;
    public int type;//0 支付宝 else 银行卡
    public int account_type;//0 按订单结算 else 按日结算
    public String number;
    public String true_name;
}
