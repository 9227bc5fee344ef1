package com.fenvaro.util;

public class Constants {
    /**
     * Backend base URL ending in "/"; MyApplication may repoint it at start-up.
     */
    public static String mainServer = UrlUtil.mainUrl;
    public static final String APP_ID = "wx0000000000000000";//微信 AppID (placeholder)
    public static final String UPDATE_URL = UrlUtil.mainUrl + "download";
    public static final String managerPhone = "400-000-0000";
    public static final String managerEmail = "service@example.com";
    public static final int cutDay = 28;//住满28天享受月折扣
    public static final String MI_APP_ID = "0000000000000000000";//小米推送 (placeholder)
    public static final String MI_APP_KEY = "0000000000000";
}
