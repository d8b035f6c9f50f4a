package support

import state.StateValue

/** Creators of entry values; the first one that answers for a key wins. */
class ProxyCreators<K, V> {
    private val creators = ArrayList<(K) -> StateValue<K, V>?>()

    fun add(creator: (K) -> StateValue<K, V>?) {
        creators.add(creator)
    }

    /**
     * Creators are asked in the order added; null when none answers.
     */
    fun create(key: K): StateValue<K, V>? = creators.firstNotNullOfOrNull { it(key) }
}
