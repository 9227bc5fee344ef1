package com.fenvaro.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * UI-thread only. sdfMysql's text equals the server's Price.date.
 */
public class DateUtil {
    public static SimpleDateFormat sdfMysql = new SimpleDateFormat("yyyy-MM-dd");
    public static SimpleDateFormat sdfAll = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Whether d falls on a day before today; any time today is not.
     */
    public static boolean beforeToday(Date d) {
        return sdfMysql.format(d).compareTo(sdfMysql.format(new Date())) < 0;
    }
}
