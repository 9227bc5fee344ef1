package com.fenvaro.util;

import java.text.SimpleDateFormat;

/**
 * UI-thread only. sdfMysql's text equals the server's Price.date.
 */
public class DateUtil {
    public static SimpleDateFormat sdfMysql = new SimpleDateFormat("yyyy-MM-dd");
    public static SimpleDateFormat sdfAll = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
}
