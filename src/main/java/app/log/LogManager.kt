/*
 * Holds one shared log helper; info drops messages while none is set.
 */
package app.log

import com.ixtafen.debugger.util.LogHelper

internal object LogManager  {
    var logger: LogHelper? = null
        private set
    fun info(msg: String, vararg outs: Any?) {
        logger?.info(msg, *outs)
    }

    fun setLogHelper(logger: LogHelper?) {
        this.logger = logger
    }

    /**
     * Non-null only when a helper with i is set.
     */
    fun ifReady(): LogManager? {
        return if (logger?.i != null) this else null
    }
}
