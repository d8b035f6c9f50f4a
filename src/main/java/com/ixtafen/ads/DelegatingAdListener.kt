/*
 * Forwards every AdListener callback to a delegate that can be swapped at any time through
 * setDelegate. While the delegate is null, events are dropped rather than queued. A listener set
 * later therefore sees only the events that arrive after it was set.
 */
package com.ixtafen.ads

import com.ixtafen.sdkx.Ad
import com.ixtafen.sdkx.AdListener

class DelegatingAdListener : AdListener {
  private var delegate: AdListener? = null

  fun setDelegate(listener: AdListener?) {
    delegate = listener
  }

  override fun onAdLoaded(ad: Ad) {
    delegate?.onAdLoaded(ad)
  }

  override fun onAdRequest(ad: Ad) {
    delegate?.onAdRequest(ad)
  }

  override fun onAdFailedToLoad(ad: Ad, exception: Exception) {
    delegate?.onAdFailedToLoad(ad, exception)
  }

  override fun onAdFailedToShow(ad: Ad, exception: Exception) {
    delegate?.onAdFailedToShow(ad, exception)
  }

  override fun onAdShown(ad: Ad) {
    delegate?.onAdShown(ad)
  }

  override fun onAdRewarded(ad: Ad) {
    delegate?.onAdRewarded(ad)
  }

  override fun onAdRevenue(ad: Ad) {
    delegate?.onAdRevenue(ad)
  }

  override fun onAdClosed(ad: Ad) {
    delegate?.onAdClosed(ad)
  }

  override fun onAdClicked(ad: Ad) {
    delegate?.onAdClicked(ad)
  }
}
