package callback

/** The app's hook on every logged event. */
interface EventInterceptor {
    /**
     * params can be null, so read it with a null check.
     */
    fun onEvent(event: String, params: Map<String, Any>?)
}
