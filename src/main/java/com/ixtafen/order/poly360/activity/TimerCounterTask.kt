/*
 * Timer task whose count starts at zero and grows by one on each run.
 */
package com.ixtafen.order.poly360.activity

import com.cyvanix.framework.utils.BaseTimerTask

class TimerCounterTask internal constructor() : BaseTimerTask() {
    var count: Int = 0

    override fun run() {
        count++
    }
}
