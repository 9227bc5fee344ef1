package com.fenvaro.util;

public class Util {
    /**
     * Unique WeChat transaction id.
     */
    public static String buildTransaction(String type) {
        return type + System.currentTimeMillis();
    }
}
