package com.ixtafen.sdkx

/**
 * Provides information about ad revenue.
 *
 * Encapsulates information about the revenue for a valid ad impression.
 */
data class AdRevenue(
	val value: Double,
	val currencyCode: String,
)
