package com.cyvanix.framework.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class FileUtil {

    /**
     * A null path counts as missing instead of throwing.
     */
    public static boolean exists(String path) {
        return path != null && new File(path).exists();
    }

    public static void createFolder(String path) {
        File dir = new File(path);
        if (!dir.exists()) dir.mkdirs();
    }

    /**
     * Does nothing when the file is absent; a directory is removed only if empty.
     */
    public static void delFileIfExists(String path) {
        File file = new File(path);
        if (file.exists()) file.delete();
    }

    /** Writes the stream to the path (making its folder) and closes the stream. */
    public static void copyFile(InputStream in, String path) throws IOException {
        File file = new File(path);
        File parent = file.getParentFile();
        // Makes missing parent folders so the output stream can open.
        if (parent != null && !parent.exists()) parent.mkdirs();
        OutputStream out = null;
        try {
            // An existing file is overwritten, not appended to.
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } finally {
            // Both streams close even when reading or writing throws; that IOException still
            // reaches the caller.
            CloseUtil.closeIO(in, out);
        }
    }

    public static class Reader {
        /** The stream's bytes, or null when it cannot be read; the stream is closed. */
        public static byte[] readToBytes(InputStream in) {
            // A null stream gives null, the same as a read failure.
            if (in == null) return null;
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
                return out.toByteArray();
            } catch (IOException e) {
                LogUtil.exception(e);
                return null;
            } finally {
                // Closes the stream on success and on failure alike.
                CloseUtil.closeIO(in);
            }
        }

        /** The stream read as UTF-8 text, or null when it cannot be read. */
        public static String readToText(InputStream in) {
            byte[] bytes = readToBytes(in);
            return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
        }
    }

    /** Logs how long the work between begin and stop took. */
    public static class CurrentTime {
        /**
         * One shared start time: overlapping begin and stop pairs measure from the latest begin.
         */
        private static long beginTime;

        public static void begin() {
            beginTime = System.currentTimeMillis();
        }

        public static void stop(String tag) {
            // e.g. tag "load" after 120 ms logs "load:120ms".
            LogUtil.i(tag + ":" + (System.currentTimeMillis() - beginTime) + "ms");
        }
    }
}
