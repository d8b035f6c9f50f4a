package listeners

/** Buttons of the network error dialog. */
interface NetworkErrorListener {
    /**
     * One method per button, called when that button is pressed.
     */
    fun onKnowClick()
    fun onSettingsClick()
}
