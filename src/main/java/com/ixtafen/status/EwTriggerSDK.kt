/*
 * Fans each status change out twice: to status-change listeners with key, values and pool, then to
 * action listeners as a "paramChange" action with a parameter map.
 */
package com.ixtafen.status

import com.ixtafen.status.imp.StatusPool

import listener.ListenerManager
import listener.OnActionListener
import listener.OnStatusChangeListener

object EwTriggerSDK {

    val statusListeners = ListenerManager<OnStatusChangeListener>()
    private val actionListeners = ListenerManager<OnActionListener>()
    private val anyListeners = ListenerManager<Any>()

    fun triggerStatusChange(key: String, newValue: Any, oldValue: Any?, statusPool: StatusPool) {
        statusListeners.notifyListeners { onStatusChange(key, newValue, oldValue, statusPool) }
        val map = HashMap<String, Any>()
        map["paramKey"] = key
        map["paramValue"] = newValue
        // First writes to a key have no old value, so their map lacks paramOldValue.
        oldValue?.let {
            map["paramOldValue"] = it
        }
        innerDoAction("paramChange", map)
    }

    private fun innerDoAction(action: String, params: Map<String, Any>) {
        actionListeners.notifyListeners { onAction(action, params) }
    }
}
