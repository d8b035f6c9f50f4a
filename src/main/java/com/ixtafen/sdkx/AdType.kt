/*
 * Five ad kinds, told apart only by their constant names.
 */
package com.ixtafen.sdkx

enum class AdType {
    BANNER,
    INTERSTITIAL,
    VIDEO,
    SPLASH,
    NATIVE,
}
