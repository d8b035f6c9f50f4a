/*
 * Wraps one keyed value whose storage and typed reads go through a replaceable StateValue proxy,
 * which the entry attaches itself to when constructed and again on each swap. Writes call put with
 * a TTL and then commit. load commits and, only when forced and commit returns false, refreshes
 * the proxy and passes any non-null value to the listener. A bit-flag set marks a pending change
 * or update, and the enabled setter ignores changes that those flags block.
 */
package com.ixtafen.pool

import state.StateValue
import support.StateListener
import support.StateStore

class StateEntry<K, V>(
    val key: K,
    private var proxyHandler: StateValue<K, V>
) {
    companion object {
        const val FLAG_PROXY_FIXED      = 1 shl 0
        const val FLAG_VALUE_WILL_CHANGE= 1 shl 2
        const val FLAG_VALUE_WILL_UPDATE= 1 shl 3
    }

    var store: StateStore<K, V>? = null
        private set
    var listener: StateListener<K, V>? = null
        private set
    private var flags: Int = 0

    var priority: Int = 0
    val booleanValue: Boolean? get() = proxyHandler.booleanValue()
    val intValue: Int? get() = proxyHandler.intValue()
    val longValue: Long? get() = proxyHandler.longValue()
    val stringValue: String? get() = proxyHandler.stringValue()
    val value: V? get() = proxyHandler.value()

    var enabled: Boolean = true
        set(enabled) {
            if (enabled && hasFlag(FLAG_VALUE_WILL_UPDATE)) {
                return
            }
            if (!enabled && hasFlag(FLAG_VALUE_WILL_CHANGE)) {
                return
            }
            field = enabled
        }

    var expiry: Int = 0


    init {
        proxyHandler.attach(this)
    }

    fun setProxy(proxy: StateValue<K, V>) {
        // The new proxy takes over the old proxy's state through copyFrom before it replaces it
        // and is attached.
        proxy.copyFrom(proxyHandler)
        proxyHandler = proxy
        proxy.attach(this)
        addFlags(FLAG_PROXY_FIXED)
    }

    fun activate() {
        proxyHandler.activate()
    }

    fun load(force: Boolean = false) {
        // force: 是否强制执行监听回调
        if (!proxyHandler.commit() && force) {
            proxyHandler.refresh()
            value?.let {
                listener?.onValueChanged(this, it)
            }
        }
    }

    //region Flags
    fun addFlags(flags: Int) {
        this.flags = this.flags or flags
    }

    /**
     * True only when every given bit is set: with flags 12, hasFlag(4 or 8) is true but hasFlag(1
     * or 4) is false.
     */
    fun hasFlag(flags: Int): Boolean {
        return (this.flags and flags) == flags
    }

    fun lacksFlag(flags: Int): Boolean {
        return (this.flags and flags) == 0
    }
    //endregion

    //region Value
    fun setValue(value: V) {
        // Unlike setValueWithTtl, this uses a fixed TTL of 400 and always commits.
        proxyHandler.put(value, 400)
        proxyHandler.commit()
    }

    fun setValueWithTtl(value: V, ttl: Int, sync: Boolean) {
        proxyHandler.put(value, ttl)
        if (sync) {
            proxyHandler.commit()
        }
    }
    //endregion
}
