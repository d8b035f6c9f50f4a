package listeners

import com.ixtafen.policy.EwPolicySDK

/** Told of each identity check the real-name dialog makes, passed or failed. */
interface RealNameListener {
    /**
     * Called on failures too, so one dialog may report several times.
     */
    fun onRealNameResult(authMode: EwPolicySDK.AuthMode, succeed: Boolean)
}
