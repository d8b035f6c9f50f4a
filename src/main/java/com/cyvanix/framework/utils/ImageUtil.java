/*
 * Checks, reads and writes bitmaps on disk. File-based calls first test existence through
 * FileUtil, so a missing or null path gives false or null rather than a decode attempt.
 */
package com.cyvanix.framework.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileOutputStream;

public class ImageUtil {
    public static boolean isOk(Bitmap bitmap) {
        return bitmap != null && !bitmap.isRecycled();
    }

    /** Whether the file at path decodes as an image. */
    public static boolean isOk(String path) {
        if (!FileUtil.exists(path)) return false;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Bounds-only decoding fills outWidth and outHeight without allocating pixels; they are
        // not positive when the file cannot be decoded.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options.outWidth > 0 && options.outHeight > 0;
    }

    public static Bitmap getBitmap(String path) {
        return FileUtil.exists(path) ? BitmapFactory.decodeFile(path) : null;
    }

    /** Saves the bitmap as PNG; false when it cannot be written. */
    public static boolean saveBitmap(Bitmap bitmap, String path) {
        if (!isOk(bitmap)) return false;
        FileOutputStream out = null;
        try {
            java.io.File parent = new java.io.File(path).getParentFile();
            if (parent != null) parent.mkdirs();
            out = new FileOutputStream(path);
            // Quality 100 is ignored by PNG, which is lossless; compress reports false when it
            // cannot encode.
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            LogUtil.exception(e);
            return false;
        } finally {
            CloseUtil.closeIO(out);
        }
    }
}
