package com.ixtafen.sdkx

/**
 * How a shown ad ended: closed normally, closed after its reward was earned, or not shown.
 */
enum class AdResult {
    COMPLETE,
    REWARD,
    /**
     * The ad was not shown at all, unlike COMPLETE and REWARD.
     */
    FAIL,
}
