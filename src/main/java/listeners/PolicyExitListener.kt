package listeners

/** Outcome of the private policy dialog: accepted, or left the app. */
interface PolicyExitListener {
    /**
     * Only onAccept leaves the user in the app.
     */
    fun onAccept()
    fun onExit()
}
