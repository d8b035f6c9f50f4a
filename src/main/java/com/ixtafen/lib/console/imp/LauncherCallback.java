package com.ixtafen.lib.console.imp;

import android.app.Activity;

/** Called when the SDK console screen is created. */
public interface LauncherCallback {
    /**
     * Gets the console activity itself, once for each time it is created.
     */
    void onCreate(Activity activity);
}
