package com.ixtafen.policy.util

import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

/** Age from a birthday timestamp (ms); 0 means no birthday is known. Dates are taken in GMT+8. */
internal object AgeCalc {
    fun getAge(birthday: Long, now: Long = ServerTime.now()): Int {
        // A birthday after now gives a negative age, which isMinor also treats as not a minor.
        if (birthday <= 0L) return -1
        val birth = calendar(birthday)
        val today = calendar(now)
        // Born in month 6 and checked in month 5, fourteen years later, gives 14 - 1 = 13.
        var age = today[Calendar.YEAR] - birth[Calendar.YEAR]
        // One year less until this year's birthday is reached.
        if (today[Calendar.MONTH] < birth[Calendar.MONTH] ||
            today[Calendar.MONTH] == birth[Calendar.MONTH] && today[Calendar.DAY_OF_MONTH] < birth[Calendar.DAY_OF_MONTH]
        ) age--
        return age
    }

    /** Under 18; an unknown birthday is not a minor. */
    fun isMinor(birthday: Long, now: Long = ServerTime.now()): Boolean = getAge(birthday, now) in 0..17

    private fun calendar(time: Long) = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"), Locale.CHINA).apply {
        timeInMillis = time
    }
}
