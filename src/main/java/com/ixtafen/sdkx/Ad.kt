package com.ixtafen.sdkx

/**
 * An object which contains additional information about advertisement.
 *
 * Encapsulates information about the ad.
 *
 * note: This class cannot be inherited.
 */
data class Ad(
    val type: AdType,
    val networkName: String,
    val adUnitId: String,
    val revenue: AdRevenue? = null,
    val rawInfo: Any? = null
)
