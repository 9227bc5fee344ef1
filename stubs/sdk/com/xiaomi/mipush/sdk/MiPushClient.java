// Stand-in for the Mi Push SDK client: records registration and alias, pushes nothing.
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {

    public static String appId;
    public static String appKey;
    public static String alias;

    public static void registerPush(Context context, String appId, String appKey) {
        MiPushClient.appId = appId;
        MiPushClient.appKey = appKey;
    }

    public static void setAlias(Context context, String alias, String category) {
        MiPushClient.alias = alias;
    }
}
