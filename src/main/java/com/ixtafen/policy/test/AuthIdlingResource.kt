/*
 * Espresso idling resource whose state is set by hand through setIdle, starting idle.
 */
package com.ixtafen.policy.test

import androidx.test.espresso.IdlingResource
import java.util.concurrent.atomic.AtomicBoolean

class AuthIdlingResource : IdlingResource {

  private var callback: IdlingResource.ResourceCallback? = null
  private val idle = AtomicBoolean(true)

  fun setIdle(isIdle: Boolean) {
    idle.set(isIdle)
    // Only the switch to idle notifies Espresso, which lets waiting test steps resume.
    if (isIdle) {
      callback?.onTransitionToIdle()
    }
  }

  override fun getName(): String {
    return "AuthIdlingResource"
  }

  override fun isIdleNow(): Boolean {
    return idle.get()
  }

  override fun registerIdleTransitionCallback(callback: IdlingResource.ResourceCallback?) {
    this.callback = callback
  }
}
