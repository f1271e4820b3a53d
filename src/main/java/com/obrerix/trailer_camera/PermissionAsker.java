package com.obrerix.trailer_camera;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;

/**
 * Runs onGranted at once when the permission is held, else asks for it with requestCode; the
 * activity hands the answer to onRequestPermissionsResult, which runs onGranted only when every
 * permission was granted, else onDenied.
 */
public class PermissionAsker {
    private final int mRequestCode;
    private final Runnable mOnGranted;
    private final Runnable mOnDenied;

    public PermissionAsker(int requestCode, Runnable onGranted, Runnable onDenied) {
        mRequestCode = requestCode;
        mOnGranted = onGranted;
        mOnDenied = onDenied;
    }

    public void askPermission(Activity activity, String permission) {
        if (ActivityCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            mOnGranted.run();
        } else {
            ActivityCompat.requestPermissions(activity, new String[]{permission}, mRequestCode);
        }
    }

    /**
     * An empty result means the request was cancelled, which counts as denied.
     */
    public void onRequestPermissionsResult(int[] grantResults) {
        boolean bGranted = grantResults.length > 0;
        for (int nResult : grantResults) {
            if (nResult != PackageManager.PERMISSION_GRANTED) {
                bGranted = false;
            }
        }
        if (bGranted) {
            mOnGranted.run();
        } else {
            mOnDenied.run();
        }
    }
}
