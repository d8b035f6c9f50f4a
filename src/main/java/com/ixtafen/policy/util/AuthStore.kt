package com.ixtafen.policy.util

import com.ixtafen.policy.EwPolicySDK.AuthMode
import prefs.PolicyState

/** In-memory auth mode and policy flags, filled from the preferences at start and on changes. */
internal object AuthStore {
    /**
     * Volatile for cross-thread reads without locking; setMode does not persist, callers write
     * PolicyPrefs themselves.
     */
    @Volatile
    private var mode = AuthMode.UnAuth
    private val policyFlags = PolicyFlags()

    fun getMode(): AuthMode = mode

    fun setMode(mode: AuthMode) {
        this.mode = mode
    }

    fun policyState(): PolicyFlags = policyFlags

    class PolicyFlags {
        @Volatile
        private var value = 0L

        fun update(state: PolicyState) {
            value = state.value
        }

        /**
         * True only when every bit of flag is set; flag 0 is always true.
         */
        fun hasFlag(flag: Long): Boolean = value and flag == flag
    }
}
