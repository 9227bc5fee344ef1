/*
 * Logs errors under one tag, only in debug builds; release builds log nothing.
 */
package com.fenvaro.util;

import android.util.Log;

import com.fenvaro.BuildConfig;

/**
 * Error log; safe from any thread and never throws.
 */
public class LogPrint {
    private static final String TAG = "fenvaro";

    public static void printe(String msg) {
        if (BuildConfig.DEBUG) {
            // String.valueOf turns a null message into "null" instead of throwing.
            Log.e(TAG, String.valueOf(msg));
        }
    }

    public static void printe(Throwable e) {
        if (BuildConfig.DEBUG) {
            // Passing e as the third argument adds its stack trace.
            Log.e(TAG, String.valueOf(e), e);
        }
    }
}
