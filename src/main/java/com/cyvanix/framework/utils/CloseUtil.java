/*
 * Closes streams quietly, for finally blocks where a close error must not hide the real result.
 */
package com.cyvanix.framework.utils;

import java.io.Closeable;

public class CloseUtil {
    /** Closes each non-null stream, ignoring errors. */
    public static void closeIO(Closeable... closeables) {
        for (Closeable c : closeables) {
            if (c == null) continue;
            try {
                c.close();
            } catch (Exception ignore) {
            }
        }
    }
}
