package app.listener

/** Told when a remote config platform has loaded its parameters. */
interface ConfigListener {
    /**
     * No arguments are passed, so the listener reads the values it needs itself.
     */
    fun onConfigLoaded()
}
