/*
 * Wraps another AdListener and reports each shown and clicked ad to Adjust as one event carrying
 * the unit, type, network, action code and a timestamp. All other callbacks are left to
 * WrapAdListener.
 */
package com.ixtafen.ads

import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustEvent
import com.ixtafen.sdkx.Ad
import com.ixtafen.sdkx.AdListener
import com.ixtafen.sdkx.WrapAdListener

open class AdjustAdListener(private val eventId: String, adListener: AdListener)
  : WrapAdListener(adListener) {
  private fun sendAdjustEvent(ad: Ad, action: String) {
    val adjustEvent = AdjustEvent(eventId).apply {
      addCallbackParameter("ad_pid", ad.adUnitId)
      addCallbackParameter("ad_adtype", ad.type.toString().lowercase())
      addCallbackParameter("ad_adnet", ad.networkName)
      addCallbackParameter("ad_event", action)
      // ad_date is whole seconds since the epoch, truncated to Int, so 5500 ms gives "5".
      addCallbackParameter("ad_date", "${(System.currentTimeMillis()/1000).toInt()}")
    }
    // When LTV logging is on, the same fields are also written as one debug line of key:value
    // pairs, prefixed "adLtv ".
    if (isLtvLogEnabled()) {
      val map = mapOf(
        "ad_pid" to ad.adUnitId,
        "ad_adtype" to ad.type.toString().lowercase(),
        "ad_adnet" to ad.networkName,
        "ad_event" to action,
        "ad_event" to action,
        "ad_date" to "${(System.currentTimeMillis()/1000).toInt()}")
      val builder = StringBuilder("adLtv ")
      map.keys.forEach { key ->
        builder.append(key).append(":").append(map[key]).append(" ")
      }
      builder.toString().logDebug()
    }
    Adjust.trackEvent(adjustEvent)
  }

  override fun onAdShown(ad: Ad) {
    super.onAdShown(ad)
    // The wrapped listener is notified before tracking. Action code "1" marks a show and "2" (in
    // onAdClicked) marks a click.
    sendAdjustEvent(ad, "1")
  }

  override fun onAdClicked(ad: Ad) {
    super.onAdClicked(ad)
    sendAdjustEvent(ad, "2")
  }
}
