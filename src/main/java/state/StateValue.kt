package state

import com.ixtafen.pool.StateEntry

/**
 * The value behind one pool entry. put stages a value with its lifetime in seconds, commit makes
 * it current; once the lifetime has passed the value reads as null.
 */
open class StateValue<K, V> {
    protected var entry: StateEntry<K, V>? = null
        private set
    private var current: V? = null
    /**
     * MAX_VALUE means no expiry until a commit sets a lifetime.
     */
    private var expiresAt = Long.MAX_VALUE
    private var pending: V? = null
    private var pendingTtl = 0
    private var hasPending = false
    var active = false
        private set

    fun attach(entry: StateEntry<K, V>) {
        this.entry = entry
    }

    open fun activate() {
        active = true
    }

    fun put(value: V, ttl: Int) {
        pending = value
        pendingTtl = ttl
        hasPending = true
    }

    /** Applies a staged value; true when that changed the value (the entry's listener is told). */
    fun commit(): Boolean {
        if (!hasPending) return false
        hasPending = false
        // Read through value() before the swap, so an expired old value counts as null.
        val old = value()
        current = pending
        pending = null
        // ttl 60 at time T expires at T+60000; ttl 0 expires on the next read.
        expiresAt = System.currentTimeMillis() + pendingTtl * 1000L
        val now = current
        if (old == now) return false
        val e = entry
        // A change to null still returns true but tells no listener.
        if (e != null && now != null) e.listener?.onValueChanged(e, now)
        return true
    }

    /** Drops the value once it has expired. */
    open fun refresh() {
        if (System.currentTimeMillis() >= expiresAt) current = null
    }

    open fun value(): V? {
        refresh()
        return current
    }

    /**
     * entry and active are not copied.
     */
    fun copyFrom(other: StateValue<K, V>) {
        current = other.current
        expiresAt = other.expiresAt
        pending = other.pending
        pendingTtl = other.pendingTtl
        hasPending = other.hasPending
    }

    fun booleanValue(): Boolean? = when (val v = value()) {
        is Boolean -> v
        is Number -> v.toInt() != 0
        is String -> v.toBooleanStrictOrNull()
        else -> null
    }

    fun intValue(): Int? = when (val v = value()) {
        is Number -> v.toInt()
        is String -> v.trim().toIntOrNull()
        else -> null
    }

    fun longValue(): Long? = when (val v = value()) {
        is Number -> v.toLong()
        is String -> v.trim().toLongOrNull()
        else -> null
    }

    fun stringValue(): String? = value()?.toString()
}
