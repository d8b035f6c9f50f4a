/*
 * Asks for a rating. Continue logs the rate events and hands off to RateConfig.onRated, while the
 * feedback text opens an email draft carrying app and device details. Showing logs a rate_feedback
 * view, and outside touches do not close it.
 */
package com.ixtafen.order.poly360.dialog

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import com.ixtafen.love.poly.cn.R
import com.ixtafen.order.poly360.utils.AdjustUtil
import com.cyvanix.framework.utils.DeviceUtil
import com.cyvanix.framework.utils.Tools
import rating.RateConfig
import analytics.StatsLogger

open class RateDialog(context: Context) : BaseDialog(context, R.layout.dialog_rate_layout) {

    override fun onInitView(baseView: View) {
        super.onInitView(baseView)
        setCanceledOnTouchOutside(false)
        canOutsideClose = false
    }

    override fun show() {
        super.show()
        StatsLogger.logShow("rate_feedback")
    }

    override fun onInitClick(): IntArray? {
        return intArrayOf(
            R.id.tvFeedback
        )
    }

    override fun onBtContinueClick(view: View) {
        super.onBtContinueClick(view)
        AdjustUtil.logToken(AdjustUtil.Token.RATE_5)
        StatsLogger.logEvent("rate")
        RateConfig.onRated(context)
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when(v.id){
            R.id.tvFeedback -> {
                AdjustUtil.logToken(AdjustUtil.Token.RATE_ORDER)
                // The body reads (App name:<name> <version>),Hardware: <maker><model>,System
                // version:<sdk>; the manufacturer and model are joined without a space.
                val extraInfo = "(App name:" + context.resources.getString(R.string.app_name) + " " + DeviceUtil.getAppVersion() +
                        "),Hardware: " + DeviceUtil.getManufacturer() + DeviceUtil.getPhoneModel() + ",System version:" + DeviceUtil.getSDKVersion()
                val title = context.getString(R.string.app_name) + " " + DeviceUtil.getAppVersion()
                val intent = Intent(Intent.ACTION_SENDTO)
                intent.type = "message/rfc822"
                // The recipient comes from the feedback_email string; joining a one-element array
                // yields just that address.
                intent.data = Uri.parse(String.format("mailto:%s?subject=%s&body=%s",
                        arrayOf(Tools.getResString(R.string.feedback_email)).joinToString(","), title, extraInfo))
                // Starts only if some app resolves the intent, which avoids a crash when no mail
                // app exists; the feedback event is logged either way.
                if (intent.resolveActivity(context.packageManager) != null) {
                    context.startActivity(intent)
                }
                StatsLogger.logEvent("feedback")
            }
        }
    }

}
