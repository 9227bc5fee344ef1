package com.fenvaro.util;

public class StringUtils {
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * First maxLen chars plus "..." when longer; the caller shows "read more" itself.
     */
    public static String cutString(int maxLen, String s) {
        if (s == null || s.length() <= maxLen) {
            return s;
        }
        return s.substring(0, maxLen) + "...";
    }

    /**
     * Whether id is one of the whole ids in the comma-joined ids; a null ids holds none.
     */
    public static boolean containsId(String ids, String id) {
        return ids != null && ("," + ids + ",").contains("," + id + ",");
    }

    public static String limitString(int maxLen, String s) {
        if (s == null || s.length() <= maxLen) {
            return s;
        }
        return s.substring(0, maxLen) + "…";
    }
}
