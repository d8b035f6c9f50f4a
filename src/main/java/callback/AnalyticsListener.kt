package callback

/** Told of every event and user property the analytics manager sends. */
interface AnalyticsListener {
    /**
     * params can be null, so read it with a null check.
     */
    fun onEvent(event: String, params: Map<String, Any>?)
    fun onUserProperty(name: String, value: String)
}
