package com.ixtafen.pool

import state.StateValue
import support.ProxyCreators
import java.util.concurrent.ConcurrentHashMap

open class StateCache<K : Any, V> {
    private val entries = ConcurrentHashMap<K, StateEntry<K, V>>()
    private var creators: ProxyCreators<K, V>? = null

    /**
     * Always activates and loads the entry, so a lookup can create it.
     */
    operator fun get(key: K): V? {
        return getValue(key, true).value
    }

    protected open fun onCreateStateValue(key: K): StateValue<K, V> {
        return StateValue()
    }

    // Creates the entry with the given initial value if it is missing, then activates it.
    protected fun putValue(key: K, initialValue: V): StateEntry<K, V> {
        return getOrCreateEntry(key, initialValue, true)
    }

    // Creates the entry if it is missing; activates it only when asked to.
    fun getValue(key: K, mustActive: Boolean = false): StateEntry<K, V> {
        return getOrCreateEntry(key, null, mustActive)
    }

    fun setValue(key: K, newValue: V) {
        getValue(key, false).setValue(newValue)
    }

    fun update(key: K, newValue: V) {
        val entry = getValue(key, true)
        // An equal value is not rewritten; load(true) instead forces the listener, so update
        // always notifies for non-null values.
        if (entry.value == newValue) {
            entry.load(true)
        } else {
            entry.setValue(newValue)
        }
    }

    fun setCreator(creator: (K) -> StateValue<K, V>?) {
        if (creators == null) {
            creators = ProxyCreators()
        }
        creators!!.add(creator)
    }

    // Core logic: Retrieves or creates an entry.
    // A registered creator takes precedence over onCreateStateValue.
    protected fun getOrCreateEntry(key: K, initialValue: V?, activate: Boolean): StateEntry<K, V> {
        // Check then insert is not atomic: two threads can each build an entry for one key, and
        // the later insert wins.
        var entry = entries[key]
        if (entry == null) {
            val valueProxy = creators?.create(key) ?: onCreateStateValue(key)
            entry = StateEntry(
                key = key,
                proxyHandler = valueProxy
            )
            // A null initial value leaves the handler's own default in place.
            if (initialValue != null) {
                entry.setValueWithTtl(initialValue, 100, false)
            }
            entries[key] = entry
        }
        if (activate) {
            entry.activate()
            entry.load()
        }
        return entry
    }
}
