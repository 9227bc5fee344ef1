/*
 * Initialises the app process. When the system property fenvaro.server is set, it points the API
 * base in both UrlUtil and Constants at that server and puts the image host under it. It then
 * starts xUtils, with debug logging only in debug builds.
 */
package com.fenvaro.application;

import android.app.Application;

import com.fenvaro.BuildConfig;
import com.fenvaro.util.Constants;
import com.fenvaro.util.UrlUtil;

import org.xutils.x;

public class MyApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        String server = System.getProperty("fenvaro.server");
        if (server != null) {
            // the stand-in backend in stubs/ serves the API and the image host
            UrlUtil.mainUrl = Constants.mainServer = server;
            UrlUtil.upyunUrl = server + "image/";
        }
        x.Ext.init(this);
        x.Ext.setDebug(BuildConfig.DEBUG);
    }
}
