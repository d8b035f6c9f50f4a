/*
 * Looks up ad unit codes of one type (banner, video or interstitial) in the SDKEasy platform
 * config and hands them to a callback. Each method passes the code of every unit that matches, so
 * the callback can run more than once. When nothing matched, it is called once with null.
 */
package com.ixtafen.lib.ui.console.helper

import com.ixtafen.easy.SDKEasy

object SdkEasyHelper {
    @JvmStatic
    fun getMaxBannerKey(function: (key: String?) -> Unit) {
        var isHas = false
        SDKEasy.sdkPlatformConfig.allUnit {
            if (it.type == "banner") {
                function(it.code)
                isHas = true
            }
        }
        // isHas is read only after allUnit returns, so null is sent only if the lambda had found
        // no match by that point.
        if (!isHas) {
            function(null)
        }
    }

    @JvmStatic
    fun getMaxVideoKey(function: (key: String?) -> Unit) {
        var isHas = false
        SDKEasy.sdkPlatformConfig.allUnit {
            if (it.type == "video") {
                function(it.code)
                isHas = true
            }
        }
        if (!isHas) {
            function(null)
        }
    }

    @JvmStatic
    fun getMaxInterstitialKey(function: (key: String?) -> Unit) {
        var isHas = false
        SDKEasy.sdkPlatformConfig.allUnit {
            if (it.type == "interstitial") {
                function(it.code)
                isHas = true
            }
        }
        if (!isHas) {
            function(null)
        }
    }
}
