package listeners

/** Told when the user leaves the health tips (outside game time) dialog. */
interface HealthTipsListener {
    /**
     * The dialog's one way out, so this is its only callback.
     */
    fun onExit()
}
