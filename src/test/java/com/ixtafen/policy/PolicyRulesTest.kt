/*
 * Tests the policy library's age, play-hour, health-tip and ID-number rules under Robolectric,
 * building every instant in GMT+8. The play-hour and health-tip tests first store a birthday under
 * "user_birthday" in the "ew_policy" preferences and set a server time through ServerTime, and
 * only then ask EwPolicySDK, so each check runs against that stored state.
 */
package com.ixtafen.policy

import android.os.Looper
import com.ixtafen.policy.dialog.RealNameAuthDialog
import com.ixtafen.policy.util.AgeCalc
import com.ixtafen.policy.util.GameTime
import com.ixtafen.policy.util.ServerTime
import java.time.Duration
import java.util.Calendar
import java.util.TimeZone
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import policylistener.HealthTipListener

@RunWith(RobolectricTestRunner::class)
class PolicyRulesTest {
    /**
     * clear() zeroes the seconds and milliseconds so the instants compare exactly, and m - 1 turns
     * the 1-based month into Calendar's 0-based one.
     */
    private fun gmt8(y: Int, m: Int, d: Int, h: Int = 0, min: Int = 0) =
        Calendar.getInstance(TimeZone.getTimeZone("GMT+8")).apply { clear(); set(y, m - 1, d, h, min) }

    @Test
    fun ageTurnsAtMidnightOfTheBirthdayInChinaTime() {
        val born = gmt8(2000, 6, 15).timeInMillis
        assertEquals(17, AgeCalc.getAge(born, gmt8(2018, 6, 14, 23, 59).timeInMillis))
        assertEquals(18, AgeCalc.getAge(born, gmt8(2018, 6, 15).timeInMillis))
        assertTrue(AgeCalc.isMinor(born, gmt8(2018, 6, 14, 23, 59).timeInMillis))
        // The assertions show that a stored birthday of 0L counts as not a minor.
        assertFalse(AgeCalc.isMinor(0L, gmt8(2018, 6, 14).timeInMillis))
    }

    @Test
    fun minorsPlayOnlyFromEightToNineOnFridaysWeekendsAndListedDays() {
        val context = RuntimeEnvironment.getApplication()
        // Born on 1 January 2015, the user is 10 in 2025, so the minor rules apply.
        context.getSharedPreferences("ew_policy", 0).edit()
            .putLong("user_birthday", gmt8(2015, 1, 1).timeInMillis).commit()
        fun at(c: Calendar): Boolean {
            ServerTime.saveServerTime(context, c.timeInMillis)
            return EwPolicySDK.isInGameTime(context)
        }
        // These four checks bound the hour: 20:00 and 20:59 pass, while 19:59 and 21:00 fail.
        assertFalse(at(gmt8(2025, 1, 10, 19, 59)))   // Friday
        assertTrue(at(gmt8(2025, 1, 10, 20, 0)))
        assertTrue(at(gmt8(2025, 1, 10, 20, 59)))
        assertFalse(at(gmt8(2025, 1, 10, 21, 0)))
        assertTrue(at(gmt8(2025, 1, 12, 20, 30)))   // Sunday
        assertFalse(at(gmt8(2025, 1, 13, 20, 30)))  // Monday
        // Sunday 04:00 in China is still Saturday in UTC: the calendar's own zone decides.
        assertTrue(GameTime.isGameTime(gmt8(2025, 1, 12, 4)))
        assertFalse(GameTime.isGameTime(gmt8(2025, 1, 13, 4)))
    }

    @Test
    fun aMinorIsToldWhenThePlayHourStartsAndWhenItEnds() {
        val context = RuntimeEnvironment.getApplication()
        context.getSharedPreferences("ew_policy", 0).edit()
            .putLong("user_birthday", gmt8(2015, 1, 1).timeInMillis).commit()
        // The timer starts at Friday 19:30. Thirty minutes later it reaches 20:00 and reports
        // true; one more hour reaches 21:00 and reports false.
        ServerTime.saveServerTime(context, gmt8(2025, 1, 10, 19, 30).timeInMillis)   // Friday
        val told = ArrayList<Boolean>()
        EwPolicySDK.addListener(object : HealthTipListener {
            override fun onHealthTipChanged(health: Boolean) { told += health }
        })
        EwPolicySDK.createHealthTipTimer(context)
        // The timer posts to the main looper, so idleFor moves it forward in time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(30))
        assertEquals(listOf(true), told)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(1))
        assertEquals(listOf(true, false), told)
    }

    @Test
    fun idNumberNeedsItsCheckCharacterAndARealPastDate() {
        val now = gmt8(2025, 1, 1).timeInMillis
        // The ID's date digits read 20150101, and a lowercase check character is accepted. The
        // next three IDs fail: a wrong check character, 30 February, and a date after now.
        assertEquals(gmt8(2015, 1, 1).timeInMillis, RealNameAuthDialog.birthdayOf("11010120150101002x", now))
        assertNull(RealNameAuthDialog.birthdayOf("110101201501010021", now))
        assertNull(RealNameAuthDialog.birthdayOf("110101201502300029", now))
        assertNull(RealNameAuthDialog.birthdayOf("110101203001010022", now))
    }
}
