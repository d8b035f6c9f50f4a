/*
 * Decorates an AdListener so that each overridden callback is first forwarded through
 * WrapAdListener to the wrapped listener and then logged as the ad type in lower case followed by
 * the callback name. The two failure callbacks log at error level and add the exception message.
 */
package com.ixtafen.ads

import com.ixtafen.sdkx.Ad
import com.ixtafen.sdkx.AdListener
import com.ixtafen.sdkx.WrapAdListener

open class LoggingAdListener(adListener: AdListener): WrapAdListener(adListener) {
    override fun onAdRequest(ad: Ad) {
        // super runs before the log line, so the wrapped listener gets the event before logging
        // builds its message.
        super.onAdRequest(ad)
        logInfo("${ad.type.toString().lowercase()} onAdRequest")
    }

    override fun onAdLoaded(ad: Ad) {
        super.onAdLoaded(ad)
        logInfo("${ad.type.toString().lowercase()} onAdLoaded")
    }
    
    override fun onAdFailedToLoad(ad: Ad, e: Exception) {
        super.onAdFailedToLoad(ad, e)
        // e.message can be null, and the string template then prints msg:null.
        logError("${ad.type.toString().lowercase()} onAdFailedToLoad msg:${e.message}")
    }
    
    override fun onAdFailedToShow(ad: Ad, e: Exception) {
        super.onAdFailedToShow(ad, e)
        logError("${ad.type.toString().lowercase()} onAdFailedToShow msg:${e.message}")
    }
    
    override fun onAdShown(ad: Ad) {
        super.onAdShown(ad)
        logInfo("${ad.type.toString().lowercase()} onAdShown")
    }
    
    /**
     * Fires from the same SDK show event as onAdShown, so the two log lines appear together.
     */
    override fun onAdRevenue(ad: Ad) {
        super.onAdRevenue(ad)
        logInfo("${ad.type.toString().lowercase()} onAdRevenue")
    }
    
    override fun onAdClicked(ad: Ad) {
        super.onAdClicked(ad)
        logInfo("${ad.type.toString().lowercase()} onAdClicked")
    }
    
    override fun onAdRewarded(ad: Ad) {
        super.onAdRewarded(ad)
        logInfo("${ad.type.toString().lowercase()} onAdRewarded")
    }
    
    override fun onAdClosed(ad: Ad) {
        super.onAdClosed(ad)
        logInfo("${ad.type.toString().lowercase()} onAdClosed")
    }
}
