/*
 * Holds shared xUtils objects built once when the class loads: a default database manager and
 * image options.
 */
package com.fenvaro.util;

import com.fenvaro.R;

import org.xutils.DbManager;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class Xutils {
    public static DbManager db = x.getDb(new DbManager.DaoConfig());
    /**
     * One placeholder drawable serves for both loading and failed images.
     */
    public static ImageOptions imageOptions = new ImageOptions.Builder()
            .setLoadingDrawableId(R.drawable.holder)
            .setFailureDrawableId(R.drawable.holder)
            .build();
}
