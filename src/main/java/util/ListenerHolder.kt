package util

import java.util.concurrent.CopyOnWriteArrayList

/** Listeners of one kind; notifyListeners calls each in the order added. */
class ListenerHolder<T> {
    private val listeners = CopyOnWriteArrayList<T>()

    operator fun plusAssign(listener: T) {
        // A listener added twice is kept once, so it is called once.
        listeners.addIfAbsent(listener)
    }

    fun notifyListeners(call: T.() -> Unit) {
        listeners.forEach { it.call() }
    }
}
