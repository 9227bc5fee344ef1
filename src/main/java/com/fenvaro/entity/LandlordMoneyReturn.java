/*
 * Groups a landlord's current money amount with lists of UserMoney and UserMoneyRecord entries. It
 * is a plain data object with public fields and accessors that only copy values.
 */
package com.fenvaro.entity;

import java.util.List;

public class LandlordMoneyReturn {
    /**
     * An int, so only whole amounts can be held here.
     */
    public int now_money;
    public List<UserMoney> userMoneyList;
    public List<UserMoneyRecord> userMoneyRecordList;

    public int getNow_money() {
        return now_money;
    }

    public void setNow_money(int now_money) {
        this.now_money = now_money;
    }

    public List<UserMoney> getUserMoneyList() {
        return userMoneyList;
    }

    public void setUserMoneyList(List<UserMoney> userMoneyList) {
        this.userMoneyList = userMoneyList;
    }

    public List<UserMoneyRecord> getUserMoneyRecordList() {
        return userMoneyRecordList;
    }

    public void setUserMoneyRecordList(List<UserMoneyRecord> userMoneyRecordList) {
        this.userMoneyRecordList = userMoneyRecordList;
    }
}
