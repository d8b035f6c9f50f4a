package policylistener

/** Told when a minor's game hour starts (true) or ends (false). */
interface HealthTipListener {
    /**
     * Both the start and the end arrive here, so read health each time.
     */
    fun onHealthTipChanged(health: Boolean)
}
