package com.fenvaro.util;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class UrlUtil {
    public static String[] mainUrls = {"http://www.app-server.example/"};
    public static String mainUrl = mainUrls[0];
    public static String upyunUrl = "http://images.cdn.example/image/";
    /**
     * uri must be non-null, because the log call runs outside any try.
     */
    public static String imageUriToPath(Uri uri,Activity act) {
        LogPrint.printe(uri.toString());
        String path = null;
        Cursor cursor = null;
        try{
            String[] proj = { MediaStore.Images.Media.DATA };
            // A null cursor throws here and is caught, leaving path null so the fallback runs.
            cursor = act.getContentResolver().query(uri, proj, null, null, null);
            if (cursor.moveToFirst()) {
                int column_index = cursor.getColumnIndexOrThrow(
                        MediaStore.Images.Media.DATA);
                path = cursor.getString(column_index);
            }
        }catch (Exception e){
            LogPrint.printe(e);
        }finally{
            if (cursor != null) {
                cursor.close();
            }
        }
        // Fall back to the raw file path when the content resolver gives nothing
        if (path == null) {
            try {
                path = uri.toString().replace("file://", "");
            } catch (Exception e) {
                LogPrint.printe(e);
            }
        }
        return path;
    }
}
