// Stand-in for Pangle's com.ss.android.download.api.config.PermissionRequester (not served): how
// the download library asks the app for permissions.
package com.ss.android.download.api.config;

import android.app.Activity;
import android.content.Context;

public interface PermissionRequester {
    void requestPermissions(Activity activity, String[] permissions, PermissionCallback callback);

    boolean hasPermission(Context context, String permission);

    void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);
}
