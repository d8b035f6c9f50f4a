/*
 * Holds a process-wide counter that can be read anywhere but changed only inside StateHolder.
 */
package app.platform

internal object StateHolder {
    var counter: Int = 0
        private set
    private var sequence: LongArray = longArrayOf(0)
}
