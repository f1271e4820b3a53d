package com.obrerix.trailer_camera;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public class PermissionPageUtils {
    private final Activity mActivity;

    public PermissionPageUtils(Activity activity) {
        mActivity = activity;
    }

    /**
     * Opens this app's page in the system settings, where its permissions are granted. Like the
     * other trips to a system screen, it sets bGotsystemActivity so the app is not closed meanwhile.
     */
    public void jumpPermissionPage() {
        MyApp.bGotsystemActivity = true;
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", mActivity.getPackageName(), null));
        mActivity.startActivity(intent);
    }
}
