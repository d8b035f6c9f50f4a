/*
 * Shows a splash ad on return from the background: ON_STOP arms a flag that the next ON_RESUME
 * consumes.
 */
package com.ixtafen.ads

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

class SdkLifecycleObserver : LifecycleEventObserver {
    private var shouldShowSplashAd = false

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_STOP -> {
                shouldShowSplashAd = true
            }
            Lifecycle.Event.ON_RESUME -> {
                if (shouldShowSplashAd) {
                    Ads.showSplashIfAvailable()
                }
                // Cleared on every resume, so a resume with no stop before it shows nothing.
                shouldShowSplashAd = false
            }
            else -> {
            }
        }
    }
}
