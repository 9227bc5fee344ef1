package com.fenvaro.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class AppInstalled {
    /**
     * True if an installed package's label equals appName (a display name such as "支付宝").
     */
    public static boolean isAppInstalled(String appName, Context ctx) {
        PackageManager pm = ctx.getPackageManager();
        for (PackageInfo info : pm.getInstalledPackages(0)) {
            if (info.applicationInfo != null && appName.equals(String.valueOf(info.applicationInfo.loadLabel(pm)))) {
                return true;
            }
        }
        return false;
    }
}
