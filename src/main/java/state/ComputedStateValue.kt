package state

/** A value worked out from its key on every read. */
open class ComputedStateValue<K, V>(private val compute: (K) -> V?) : StateValue<K, V>() {
    /**
     * Null until attached to an entry; values staged with put are never returned.
     */
    override fun value(): V? = entry?.let { compute(it.key) }
}
