// Stand-in for Pangle's com.ss.android.download.api.config.PermissionCallback (not served): the
// answer to a permission request.
package com.ss.android.download.api.config;

public interface PermissionCallback {
    void onGranted();

    void onDenied(String permission);
}
