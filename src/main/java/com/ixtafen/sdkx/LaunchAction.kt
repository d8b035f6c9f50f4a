package com.ixtafen.sdkx

/**
 * The steps of [SdkXComponent.launchFlow], run in the order given.
 */
enum class LaunchAction {
    /**
     * launchFlow's result reports each of these steps with a success flag.
     */
    CHECK_PERMISSIONS,
    SHOW_POLICY,
    LOGIN,
    CHECK_REAL_NAME,
    CHECK_GAME_TIME,
}
