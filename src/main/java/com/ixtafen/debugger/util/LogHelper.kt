package com.ixtafen.debugger.util

import android.util.Log

/** Log output under the tag i; a null tag turns the log off. */
class LogHelper(val i: String?) {
    fun info(msg: String, vararg outs: Any?) {
        val tag = i ?: return
        // Extra values follow, separated by spaces; e.g. info("a", 1, null) logs "a 1 null".
        Log.i(tag, if (outs.isEmpty()) msg else msg + " " + outs.joinToString(" "))
    }
}
