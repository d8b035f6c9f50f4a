/*
 * Fetches the server's current time on a ThreadUtil task and passes it to the callback, which gets
 * -1 on any failure.
 */
package com.ixtafen.order.poly360.utils

import com.cyvanix.framework.utils.OKHttpUtil
import org.json.JSONObject
import util.ThreadUtil

object ServerTimeFetcher {
    fun requestServerTime(function: (Long) -> Unit) {
        ThreadUtil.execute {
            val jsonStr = OKHttpUtil.doGet("https://f.m.suning.com/api/ct.do")
            // An empty or null response skips parsing and reports -1.
            if (jsonStr.isNullOrEmpty()) {
                function(-1L)
                return@execute
            }
            try {
                val json = JSONObject(jsonStr)
                val currentTime = json.getLong("currentTime")
                // A zero or negative time is treated like a failure, and so is any parse error
                // below.
                if (currentTime > 0) {
                    function(currentTime)
                } else {
                    function(-1L)
                }
            } catch (e: Exception) {
                function(-1L)
            }
        }
    }
}
