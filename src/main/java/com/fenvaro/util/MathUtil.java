/*
 * Rounds a double up to an int, e.g. 2.1 to 3 and -2.9 to -2.
 */
package com.fenvaro.util;

public class MathUtil {
    /**
     * Rounds up.
     */
    public static int getUpInt(double v) {
        return (int) Math.ceil(v);
    }
}
