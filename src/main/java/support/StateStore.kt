package support

/** Where an entry's value is kept; entries hold one slot for it. */
interface StateStore<K, V>
