package com.fenvaro.util;

public class StatusUtil {
    /**
     * Short label of Orders.status for list rows; "" for an unknown code.
     */
    public static String getStatusName(int status) {
        switch (status) {
            case 10: return "待付款";
            case 20: return "待确认";
            case 30: return "待入住";
            case 40: return "已入住";
            case 50: return "待评价";
            case 60: return "已评价";
            case 70: return "已取消";
            case 80: return "退款中";
            default: return "";
        }
    }
}
