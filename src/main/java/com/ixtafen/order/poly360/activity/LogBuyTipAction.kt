/*
 * Callback that, when invoked, logs the buy-tip dialog token through AdjustUtil.
 */
package com.ixtafen.order.poly360.activity

import com.ixtafen.order.poly360.utils.AdjustUtil

internal object LogBuyTipAction : () -> Unit {
    override fun invoke() {
        AdjustUtil.logToken(AdjustUtil.Token.DIALOG_BUY_TIP)
    }
}
