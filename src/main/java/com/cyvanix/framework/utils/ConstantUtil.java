/*
 * Each getter resolves a folder under the app's internal files or cache directory through folder.
 * folder creates it when missing and returns its absolute path with a trailing separator, so
 * callers can append a file name directly.
 */
package com.cyvanix.framework.utils;

import com.cyvanix.framework.base.BaseApplication;

import java.io.File;

/**
 * The app's storage folders, each ending with a separator and made on first use.
 */
public class ConstantUtil {
    public static String getFilesPath() {
        return folder(BaseApplication.getContext().getFilesDir(), "");
    }

    public static String getImageFilesPath() {
        return folder(BaseApplication.getContext().getFilesDir(), "images");
    }

    public static String getCachePath() {
        return folder(BaseApplication.getContext().getCacheDir(), "");
    }

    public static String getImageCachePath() {
        return folder(BaseApplication.getContext().getCacheDir(), "images");
    }

    private static String folder(File parent, String name) {
        // An empty name means the parent itself.
        File dir = name.isEmpty() ? parent : new File(parent, name);
        if (!dir.exists()) dir.mkdirs();
        return dir.getAbsolutePath() + File.separator;
    }
}
