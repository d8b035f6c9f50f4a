/*
 * Invitation to share the app. Pressing continue also logs the analytics event "share_game", and
 * outside touches can't close the dialog.
 */
package com.ixtafen.order.poly360.dialog

import analytics.StatsLogger
import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import com.ixtafen.love.poly.cn.R

@SuppressLint("NonConstantResourceId")
open class ShareAppDialog constructor(context: Context)
    : BaseDialog(context, R.layout.dialog_share_app_layout) {

    override fun onBtContinueClick(view: View) {
        // Runs the base continue handling first, then logs, so the event is recorded after the
        // base action.
        super.onBtContinueClick(view)
        StatsLogger.logEvent("share_game")
    }

    override fun onInitView(baseView: View) {
        super.onInitView(baseView)
        setCanceledOnTouchOutside(false)
        canOutsideClose = false
    }
}
