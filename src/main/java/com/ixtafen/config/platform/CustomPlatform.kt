/*
 * Supplies a platform whose config loading is declared finished after a fixed delay, with remote
 * values read from the online-param provider held by EwConfigSDK. After base initialization, one
 * delayed task finishes loading, logs, and then notifies the analytics callback, the config
 * callback and the registered listeners, in that order.
 */
package com.ixtafen.config.platform

import android.app.Application

import com.ixtafen.config.EwConfigSDK
import com.ixtafen.remote_config.EwAnalyticsSDK

import callback.OnParamsLoadedListener

import logging.SdkLogger

import model.ConfigValue
import model.RemoteConfigValue

import observer.ParamsListener

import scheduler.TaskScheduler

internal class CustomPlatform: BasePlatform() {

    override fun initialize(application: Application, listener: ParamsListener<OnParamsLoadedListener>) {
        super.initialize(application, listener)
        TaskScheduler.instance.postDelayed({
            // finishLoading runs before any callback fires.
            finishLoading()
            SdkLogger.instance.log("onParamsLoaded")
            EwAnalyticsSDK.getParamsCallback()?.onParamsLoaded()
            EwConfigSDK.getParamsCallback()?.onParamsLoaded()
            listener.notifyListeners { onParamsLoaded() }
        }, 200)
    }

    override fun getConfigDataName(): String {
        return "custom_config_data"
    }

    override fun getRemoteValue(key: String): ConfigValue? {
        // A missing provider or a missing value for the key both fall through to null.
        EwConfigSDK.getOnlineParamProvider()?.getOnlineParam(key)?.let {
            return RemoteConfigValue(EwAnalyticsSDK.ValueSource.REMOTE, it)
        }
        return null
    }
}
