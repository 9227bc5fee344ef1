package com.fenvaro.entity;

/**
 * 提现记录
 */
public class UserMoneyRecord {
    public String time_name;
    public int type;//0 支付宝 else 银行卡
    public int state;//0 提现中 1 成功 2 提现失败
    public double count;
}
