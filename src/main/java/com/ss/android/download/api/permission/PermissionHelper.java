/*
 * Bridges runtime permission requests to a callback: from Android M it asks the activity and keeps
 * the callback until the result arrives, below M it reports success at once, and only the first
 * permission's outcome is reported.
 */
package com.ss.android.download.api.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.ss.android.download.api.config.PermissionCallback;
import com.ss.android.download.api.config.PermissionRequester;

public class PermissionHelper implements PermissionRequester {

    /**
     * Holds only the latest request's callback, so a second request before a result replaces it.
     */
    private PermissionCallback callback;

    @Override
    public void requestPermissions(@NonNull final Activity activity, @NonNull final String[] permission, PermissionCallback callback) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            this.callback = callback;
            // Request code 1 is fixed, and the result handler never checks it.
            activity.requestPermissions(permission, 1);
        } else if(callback != null) {
            // Before M, permissions are granted at install, so success is reported immediately.
            callback.onGranted();
        }
    }

    @Override
    public boolean hasPermission(@Nullable Context context, @NonNull String permission) {
        return context != null && ContextCompat.checkSelfPermission(context, permission)
                == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onRequestPermissionsResult(@NonNull Activity activity, int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        // An empty grantResults, as with a cancelled request, calls neither callback method.
        if(grantResults.length > 0 && callback != null) {
            int result = grantResults[0];
            if(result == PackageManager.PERMISSION_DENIED) {
                callback.onDenied(permissions[0]);
            } else if(result == PackageManager.PERMISSION_GRANTED) {
                callback.onGranted();
            }
        }
    }
}
