package com.ixtafen.policy.dialog.fragment

/**
 * The registry entries of the policy dialogs: one per dialog, each with four argument slots
 * (0 and 1 for the base listeners, 2 and 3 for the dialog's own) and its content factory.
 */
internal object DialogEnum {
    /**
     * Names are the registry keys. Four slots are needed because RealNameAuthDialog.Builder writes
     * up to index 3; fewer would throw.
     */
    val SchoolAge = StateDialogFragment.DialogEntry("SchoolAge", 4, SchoolAgeContentFactory)
    val HealthTips = StateDialogFragment.DialogEntry("HealthTips", 4, HealthTipsContentFactory)
    val PolicyContent = StateDialogFragment.DialogEntry("PolicyContent", 4, PolicyContentFactory)
    val NetworkError = StateDialogFragment.DialogEntry("NetworkError", 4, NetworkErrorContentFactory)
    val PolicyExit = StateDialogFragment.DialogEntry("PolicyExit", 4, ExitConfirmPolicyContentFactory)
    val AuthExit = StateDialogFragment.DialogEntry("AuthExit", 4, ExitConfirmContentFactory)
    val RealNameAuth = StateDialogFragment.DialogEntry("RealNameAuth", 4, RealNameAuthContentFactory)
    val PrivatePolicy = StateDialogFragment.DialogEntry("PrivatePolicy", 4, PrivatePolicyContentFactory)
}
