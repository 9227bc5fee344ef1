/*
 * Image helpers: they start the system crop on a file, write a Bitmap to a JPEG file, fetch and
 * decode a Bitmap over HTTP, and close streams quietly. Most failures are logged through LogPrint
 * and reported as a null return; the crop does nothing when no app handles it.
 */
package com.fenvaro.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class BitmapUtil {
    /**
     * System crop, square, returned inline as "data" to onActivityResult with request code 30.
     */
    public static void startPhotoZoom(String imagePath, Activity act) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(Uri.fromFile(new File(imagePath)), "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // return-data puts the small 150×150 bitmap in the result Intent itself rather than in a
        // file.
        intent.putExtra("outputX", 150);
        intent.putExtra("outputY", 150);
        intent.putExtra("return-data", true);
        try {
            act.startActivityForResult(intent, 30);
        } catch (ActivityNotFoundException e) {
            LogPrint.printe(e);
        }
    }

    /**
     * Writes bmp as JPEG to exactly filePath and returns that path (null on failure).
     */
    public static String saveBitmapAsHead(Bitmap bmp, String filePath) {
        File file = new File(filePath);
        // A bare file name with no folder has no parent, so this line throws NullPointerException
        // to the caller instead of returning null.
        file.getParentFile().mkdirs();
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // Quality 100 keeps the most detail at the largest file size. The path is returned
            // after the finally closes the stream, and a close error is only logged.
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
            return filePath;
        } catch (Exception e) {
            LogPrint.printe(e);
            return null;
        } finally {
            close(out);
        }
    }

    /**
     * Blocking download and decode; null on failure.
     */
    public static Bitmap returnBitMap(String url) {
        HttpURLConnection conn = null;
        InputStream in = null;
        try {
            // This must run off the main thread; there Android throws
            // NetworkOnMainThreadException, which the catch turns into null.
            conn = (HttpURLConnection) new URL(url).openConnection();
            in = conn.getInputStream();
            // decodeStream returns null for data that is not an image.
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            LogPrint.printe(e);
            return null;
        } finally {
            // Runs on success and failure alike.
            close(in);
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Package-private and also used by UpYunUtil. A null is skipped, and a failing close is
     * logged, not thrown.
     */
    static void close(Closeable c) {
        try {
            if (c != null) {
                c.close();
            }
        } catch (Exception e) {
            LogPrint.printe(e);
        }
    }
}
