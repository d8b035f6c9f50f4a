package listeners

import com.ixtafen.policy.EwPolicySDK

/** Result of the real-name auth dialog and its exit confirmation. */
interface AuthExitListener {
    /**
     * Only onAuthSucceed says which check passed; onSkip and onExit carry nothing.
     */
    fun onSkip()
    fun onAuthSucceed(authMode: EwPolicySDK.AuthMode)
    fun onExit()
}
