/*
 * Starts the YF data collector with the context from EyewindSdk2 and forwards events to it. The
 * outcome of init is only logged, and track does not check whether init succeeded.
 */
package com.ixtafen.service.core

import com.fineboost.sdk.dataacqu.YFDataAgent
import com.fineboost.sdk.dataacqu.listener.AcquInitCallBack
import sdk.EyewindSdk2

/** The service modules' Fineboost (YF) event tracking. */
object YfDataAgent {
    @JvmStatic
    fun init() {
        YFDataAgent.init(EyewindSdk2.getContext(), object : AcquInitCallBack {
            override fun onInitSuccess() {
                ServiceLog.info("YfDataAgent", "init success")
            }

            // The failure message is only logged; nothing here retries.
            override fun onInitFailed(message: String) {
                ServiceLog.info("YfDataAgent", "init failed: $message")
            }
        })
    }

    @JvmStatic
    fun track(eventName: String, params: Map<String, Any>) {
        YFDataAgent.trackEvents(eventName, params)
    }
}
