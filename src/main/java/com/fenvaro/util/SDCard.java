package com.fenvaro.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class SDCard {
    /**
     * An existing, writable directory without a trailing "/": DCIM/Camera, else the app's
     * pictures folder, else its cache folder.
     */
    public static String getCameraPath(Context ctx) {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        if ((dir.isDirectory() || dir.mkdirs()) && dir.canWrite()) {
            return dir.getAbsolutePath();
        }
        dir = ctx.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir != null && (dir.isDirectory() || dir.mkdirs()) && dir.canWrite()) {
            return dir.getAbsolutePath();
        }
        return ctx.getCacheDir().getAbsolutePath();
    }
}
