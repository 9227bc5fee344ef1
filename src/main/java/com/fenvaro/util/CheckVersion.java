package com.fenvaro.util;

import android.content.Context;

public class CheckVersion {
    /**
     * Installed versionName as a number; 1.0 when it cannot be read.
     */
    public static double getVersion(Context ctx) {
        try {
            return Double.parseDouble(ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName);
        } catch (Exception e) {
            LogPrint.printe(e);
            return 1.0;
        }
    }
}
