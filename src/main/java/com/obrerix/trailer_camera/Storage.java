package com.obrerix.trailer_camera;

import android.content.Context;
import android.os.Environment;

public class Storage {

    /**
     * The root of the shared external storage.
     */
    public static String getNormalSDCardPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * Density-independent pixels to pixels, rounded: 85 dp is 85 px at mdpi and 255 px at xxhdpi.
     */
    public static int dip2px(Context context, float dpValue) {
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
