/*
 * Sends tracking events through EventTracker.logAdjustEvent, either directly or gated by state
 * kept in two Paper books. The adjust_day book maps a token to the last date it was reported, and
 * the adjust_num book maps a token to a call count. sendEventLimited goes through
 * shouldReportToday, which checks incrementAndCheckCount first when a limit is set and then the
 * date book, so on that path a token reports at most once per calendar day. sendEventOnce uses a
 * token's presence in adjust_num as its sent marker, and Token supplies the strings passed to the
 * send methods.
 */
package com.ixtafen.order.poly360.utils

import com.ixtafen.lib.event.EventTracker
import com.cyvanix.framework.utils.DateTimeUtil
import io.paperdb.Paper
import java.text.SimpleDateFormat
import java.util.Locale

object AdjustUtil {

    /**
     * Logs every call and never reads or writes either book.
     */
    @JvmStatic
    fun sendEvent(token: String) {
        EventTracker.logAdjustEvent(token)
    }

    /**
     * Returns true when the event may be reported now. With limit 3, the first two calls stop at
     * the counter. The third call reaches the date check: it reports if today is later than the
     * stored date or no date is stored, and it writes today. Otherwise the counter is reset to 0,
     * so three more calls are needed before the date is checked again. With limit 0 the counter is
     * skipped and only the date decides.
     */
    private fun shouldReportToday(token: String, limit: Int): Boolean {
        val currentDate = DateTimeUtil.getNowDate()
        if (limit != 0) {
            if (!incrementAndCheckCount(token, limit)) return false
        }
        val book = Paper.book("adjust_day")
        val numBook = Paper.book("adjust_num")
        return if (book.contains(token)) {
            val storedDate = book.read<String>(token)
            // The stored and current dates are both parsed with this pattern, so only the calendar
            // day is compared.
            val formatter = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            val storedDateObj = formatter.parse(storedDate)
            if (formatter.parse(currentDate).after(storedDateObj)) {
                book.write(token, currentDate)
                if (numBook.contains(token)) {
                    numBook.write(token, 0)
                }
                true
            } else {
                if (limit != 0) {
                    numBook.write(token, 0)
                }
                false
            }
        } else {
            book.write(token, currentDate)
            if (numBook.contains(token)) {
                numBook.write(token, 0)
            }
            true
        }
    }

    /**
     * Returns true only on the call that makes the stored count equal limit exactly. An absent key
     * starts the count at 1. The count keeps rising past limit until shouldReportToday writes 0.
     */
    private fun incrementAndCheckCount(token: String, limit: Int): Boolean {
        val numBook = Paper.book("adjust_num")
        return if (numBook.contains(token)) {
            val current = numBook.read<Int>(token)!! + 1
            numBook.write(token, current)
            if (current == limit) true else false
        } else {
            numBook.write(token, 1)
            limit == 1
        }
    }

    @JvmStatic
    fun sendEventLimited(token: String, enabled: Boolean, limit: Int) {
        // When disabled, the short-circuit logs every call and leaves both books untouched.
        if (!enabled || shouldReportToday(token, limit)) {
            EventTracker.logAdjustEvent(token)
        }
    }

    @JvmStatic
    fun sendEventOnce(token: String) {
        // This book is shared with the counting path, so any stored value, including a count,
        // counts as already sent.
        val numBook = Paper.book("adjust_num")
        if (!numBook.contains(token)) {
            EventTracker.logAdjustEvent(token)
            numBook.write(token, 1)
        }
    }

    fun sendToken(tokenEnum: Token, enabled: Boolean, limit: Int) {
        sendEventLimited(tokenEnum.token, enabled, limit)
    }

    fun logToken(tokenEnum: Token) {
        EventTracker.logAdjustEvent(tokenEnum.token)
    }

    /**
     * Each constant's token string is what sendToken and logToken pass to EventTracker.
     */
    @Suppress("unused")
    enum class Token(var token: String) {
        SKIP_TUTORIAL("fyunha"),
        SHOP_REMOVE_AD("fhtcxo"),
        SHOP_TIP("vlh09t"),
        SHOP_UNLOCK_IMAGE("m3vd8j"),
        SHOP_VIP("tvc699"),

        COMPLETE_1("ngke4w"),
        COMPLETE_5("cdgfti"),
        COMPLETE_10("x57rzq"),
        COMPLETE_20("39062e"),
        COMPLETE_50("hv586x"),
        COMPLETE_100("je9208"),
        COMPLETE_200("t20o3m"),

        VIDEO_ALL("brf6i9"),
        UNLOCK_IMAGE_VIDEO("s94s4f"),
        UNLOCK_IMAGE_INSERT("8vhyu6"),
        UNLOCK_IMAGE_YOUTUBE("t5ld3z"),
        TIP_BUY_VIDEO("jjt0bf"),

        SHARE_INS("k89pf4"),
        SHARE_ORDER("uxrpjq"),

        SETTING_CLOSE_MUSIC("px6q5s"),
        SETTING_CLOSE_SOUND("8x53fb"),

        GAME_REPLAY("3aijx6"),
        GAME_TIP_BOTTOM("1g1c0l"),
        Game_NEXT_LEVEL("e8kmee"),

        STAR_IC_CLICK_1("4ukmrh"),
        STAR_IC_CLICK_3("1llhjx"),
        STAR_IC_CLICK_5("ya4rh6"),

        GAME_DOUBLE_STAR("1r7r06"),
        GAME_DOUBLE_STAR_CANCEL("65lu6r"),

        DISCOUNT_BUY("cbobgg"),
        DISCOUNT_CANCEL("jyva8g"),
        DISCOUNT_IC_CLICK("a5eq14"),

        DIALOG_BUY_AD("vvfb9t"),
        DIALOG_BUY_TIP("tnxzj8"),
        DIALOG_BUY_IMAGE("q9ii8f"),
        DIALOG_BUY_VIP("cz228h"),

        DIALOG_BUY_SUCCESS_AD("tvca1e"),
        DIALOG_BUY_SUCCESS_TIP("gxyut9"),
        DIALOG_BUY_SUCCESS_IMAGE("oiuw7m"),
        DIALOG_BUY_SUCCESS_VIP("p0id51"),

        RATE_5("yblxk2"),
        RATE_ORDER("v76gfy"),

        PK_1("17u49q"),
        PK_2("qrx5um"),
        PK_3("vv7cob"),
        PK_4("nf0kz4"),

        PK_ONLINE_ONE("78j33b"),
        PK_LOCAL_ONE("65yock"),
        PK_ONLINE_60("clnphn"),
        PK_ONLINE_90("nexne5"),
        PK_ONLINE_150("luj5ga"),
        PK_ONLINE_180("xc1gmi"),

        NETWORK_ERROR("ne7g3t");

        companion object
    }
}
