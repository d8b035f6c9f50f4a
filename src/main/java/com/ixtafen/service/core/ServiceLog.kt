package com.ixtafen.service.core

import com.ixtafen.lib.log.IxtafenLog

/** The service modules' log: library info lines under the module's tag. */
object ServiceLog {
    @JvmStatic
    fun info(tag: String, message: String) {
        // Everything here logs at info level, failures included.
        IxtafenLog.logLibInfo(tag, message)
    }
}
