/*
 * Keeps a set of callbacks, each held at most once by equality, and dispatchAll runs a
 * caller-supplied action on each of them.
 */
package app.listeners

open class CallbackRegistry<CALL> {
    private val callbacks: HashSet<CALL> = HashSet()

    fun dispatchAll(call: (CALL) -> Unit) {
        if (this.callbacks.isEmpty()) {
            return
        }
        // Iterate over a snapshot so callbacks may register or unregister while dispatching
        val callCopy = HashSet<CALL>()
        callCopy.addAll(callbacks)
        for (c in callCopy) {
            // Skips any callback that an earlier callback in this pass unregistered.
            if (callbacks.contains(c)) {
                call.invoke(c)
            }
        }
    }

    open fun register(call: CALL) {
        callbacks.add(call)
    }

    open fun unregister(call: CALL) {
        callbacks.remove(call)
    }
}
