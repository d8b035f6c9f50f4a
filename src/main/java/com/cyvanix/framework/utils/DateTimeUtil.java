/*
 * A new SimpleDateFormat per call avoids sharing an unsynchronised formatter; Locale.US keeps the
 * digits Western.
 */
package com.cyvanix.framework.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateTimeUtil {
    /** Now as "yyyy-MM-dd HH:mm:ss". */
    public static String getNowDate() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }
}
