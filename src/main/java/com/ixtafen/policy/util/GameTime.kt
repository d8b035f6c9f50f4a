package com.ixtafen.policy.util

import android.content.Context
import com.ixtafen.config.EwConfigSDK
import java.util.Calendar

/**
 * Days besides Friday on which minors may play: Saturday, Sunday and the holidays listed in the
 * remote value ew_policy_game_days (yyyyMMdd, comma separated). Fields are read in the calendar's
 * own time zone.
 */
internal object GameTime {
    @Volatile
    private var holidays: Set<String> = emptySet()

    fun isGameTime(calendar: Calendar): Boolean {
        val day = calendar[Calendar.DAY_OF_WEEK]
        if (day == Calendar.SATURDAY || day == Calendar.SUNDAY) return true
        // Zero-padded to match the remote yyyyMMdd entries; MONTH is zero-based, hence the +1.
        val date = "%04d%02d%02d".format(calendar[Calendar.YEAR], calendar[Calendar.MONTH] + 1, calendar[Calendar.DAY_OF_MONTH])
        return date in holidays
    }

    /**
     * Spaces around commas and blank entries are dropped; an empty remote value leaves weekends
     * only.
     */
    fun start(context: Context) {
        holidays = EwConfigSDK.umengSource.getStringValue("ew_policy_game_days", "")
            .split(',').map { it.trim() }.filter { it.isNotEmpty() }.toSet()
    }
}
