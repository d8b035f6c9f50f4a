package com.ixtafen.policy.util

import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

/** Debug override of the user's age; when set it replaces the stored birthday. */
internal object DebugSwitch {
    class AgeInfo(val value: Int)

    /** Set from a debug console; null uses the real birthday. */
    @Volatile
    var debugAge: Int? = null

    /**
     * Never null: without a debug age this gives AgeInfo(0).
     */
    fun ageInfo(): AgeInfo? = AgeInfo(debugAge ?: 0)

    /** A birthday giving debugAge full years today (server time, GMT+8). */
    fun getBirthday(): Long? = debugAge?.let { age ->
        Calendar.getInstance(TimeZone.getTimeZone("GMT+8"), Locale.CHINA).apply {
            timeInMillis = ServerTime.now()
            // Same instant age years back, so AgeCalc counts exactly age full years today.
            add(Calendar.YEAR, -age)
        }.timeInMillis
    }
}
