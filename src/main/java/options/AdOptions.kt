package options

/**
 * Per-type ad settings (keyed by AdType name) an adapter hands out from newOptions; a type with
 * no entry is not reloaded by the adapter.
 */
class AdOptions {
    private val typeConfigs: MutableMap<String, Map<String, Any?>> = mutableMapOf()

    /**
     * Null for a type with no entry, which the adapter then does not reload.
     */
    fun getTypeConfig(type: String): Map<String, Any?>? = typeConfigs[type]

    fun clear() {
        typeConfigs.clear()
    }
}
