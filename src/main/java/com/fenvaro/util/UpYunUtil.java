/*
 * Sends a local file to the image host with an HTTP PUT under a random name that keeps the file's
 * extension. It returns the new URL only on a 2xx reply, and every failure is logged and ends in
 * null.
 */
package com.fenvaro.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

/**
 * Uploads a local image to the image host (UrlUtil.upyunUrl). Synchronous: callers run it in
 * doInBackground.
 */
public class UpYunUtil {
    /**
     * Returns the absolute URL of the stored file, or null on failure.
     */
    public static String upToUpYun(String localPath, Context ctx) {
        HttpURLConnection conn = null;
        InputStream in = null;
        try {
            // The extension counts only when its dot comes after the last "/": "/a/b.jpg" keeps
            // ".jpg", while "/a.d/b" gets none.
            int dot = localPath.lastIndexOf('.');
            // A UUID without dashes gives 32 hex characters, so separate uploads do not share a
            // name.
            String name = UUID.randomUUID().toString().replace("-", "")
                    + (dot > localPath.lastIndexOf('/') ? localPath.substring(dot) : "");
            conn = (HttpURLConnection) new URL(UrlUtil.upyunUrl + name).openConnection();
            conn.setRequestMethod("PUT");
            conn.setDoOutput(true);
            // Fixed-length mode sends the file size up front instead of buffering the whole body.
            // A missing file has length 0, and opening it below throws.
            conn.setFixedLengthStreamingMode(new File(localPath).length());
            in = new FileInputStream(localPath);
            OutputStream out = conn.getOutputStream();
            byte[] buf = new byte[8192];
            // read returns -1 at the end of the file, which ends the loop.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            out.close();
            // Reading the code completes the request: 201 passes the 2xx test, while 403 is logged
            // and falls through to null.
            int code = conn.getResponseCode();
            if (code / 100 == 2) {
                return UrlUtil.upyunUrl + name;
            }
            LogPrint.printe("upload failed: " + code + " " + localPath);
        } catch (Exception e) {
            LogPrint.printe(e);
        } finally {
            BitmapUtil.close(in);
            if (conn != null) {
                conn.disconnect();
            }
        }
        return null;
    }
}
