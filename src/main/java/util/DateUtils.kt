package util

import android.content.Context
import java.util.TimeZone

object DateUtils {
    /** Days since 1970-01-01 in the device's time zone. */
    @JvmStatic
    fun currentDay(context: Context): Int {
        val now = System.currentTimeMillis()
        // The zone offset moves day boundaries to local midnight; 86_400_000 ms make one day.
        return ((now + TimeZone.getDefault().getOffset(now)) / 86_400_000L).toInt()
    }
}
