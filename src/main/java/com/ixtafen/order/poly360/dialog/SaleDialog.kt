/*
 * Shows a time-limited sale offer whose 24-hour window starts the first time it appears, with the
 * start second and a first-seen date kept in the Paper book "sale". Callers use show(), which asks
 * shouldShowSale() and, if it passes, records the start time, shows the dialog and starts
 * countdownTask. Each tick rereads the start time, posts the remaining hh:mm:ss to tvTime through
 * baseHandler, and dismisses once the window has run out. dismiss() stops the timer, so closing
 * the dialog ends the ticks.
 */
package com.ixtafen.order.poly360.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Paint
import android.view.View
import android.widget.TextView
import com.ixtafen.love.poly.cn.R
import com.ixtafen.order.poly360.R.id
import com.ixtafen.order.poly360.utils.AppConfigUtil
import com.cyvanix.framework.utils.BaseTimerTask
import com.cyvanix.framework.utils.DateTimeUtil
import io.paperdb.Paper
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Locale

@SuppressLint("NonConstantResourceId")
open class SaleDialog(context: Context)
    : BaseDialog(context, R.layout.dialog_sale_layout) {

    private var saleStartTime: Long = 0
    /**
     * Reads storage on every tick instead of trusting the field, so the countdown follows whatever
     * start second show() wrote.
     */
    private val countdownTask = object : BaseTimerTask() {
        override fun run() {
            saleStartTime = Paper.book("sale").read("millisecond")!!
            // The sale lasts 24 hours (in seconds) from the stored start time
            val delay = 86400 - (System.currentTimeMillis() / 1000 - saleStartTime)
            if (delay > 0) {
                // Splits the remaining seconds into parts, e.g. 3725 s elapsed gives delay 82675,
                // hours 22, min (82675 - 79200) / 60 = 57, s 55, shown as "22:57:55".
                val hours = delay / 3600
                val min = (delay - hours * 3600) / 60
                val s = delay - hours * 3600 - min * 60
                baseHandler.post {
                    val formatTime = String.format(Locale.getDefault(),
                            "%02d:%02d:%02d", hours, min, s)
                    findViewById<TextView>(id.tvTime)
                            .text = String.format(Locale.getDefault(),
                            context.getString(R.string.remaining_time_s), formatTime)
                }
            } else {
                // When the window has passed, the dialog closes itself, and dismiss() then stops
                // this same timer.
                baseHandler.post {
                    dismiss()
                }
            }
        }
    }

    override fun dismiss() {
        super.dismiss()
        countdownTask.stopTimer()
    }

    /**
     * Reads the start second with default 0, so 0 means no window has begun yet.
     */
    fun shouldShowSale(): Boolean {
        saleStartTime = Paper.book("sale").read("millisecond", 0L)!!
        var viewSale = false
        val delay = 86400 - (System.currentTimeMillis() / 1000 - saleStartTime)
        var dateTime = ""
        var newDateTime = ""
        // Stores today's date only on the first call and never changes it here, so d2.after(d1)
        // stays false all that day and the offer can appear only from a later calendar day.
        if (!Paper.book("sale").contains("dateTime")) {
            Paper.book("sale").write("dateTime", DateTimeUtil.getNowDate())
        }
        dateTime = Paper.book("sale").read("dateTime",
                DateTimeUtil.getNowDate())!!
        newDateTime = DateTimeUtil.getNowDate()
        val format = DateFormat.getInstance() as SimpleDateFormat
        try {
            format.applyPattern("yyyy-MM-dd")
            val d1 = format.parse(dateTime)
            val d2 = format.parse(newDateTime)

            // Shows only if the window is unused or still open, the day is later than the stored
            // one, and the user is neither VIP nor already a buyer through this dialog.
            if ((delay > 0 || saleStartTime == 0L) && d2.after(d1) && !AppConfigUtil.IS_VIP.value<Boolean>()
                    && !AppConfigUtil.IS_SALE_DIALOG_BUY.value<Boolean>()) {

                viewSale = true

            } else {
                viewSale = false
            }
        } catch (e: Exception) {
        }
        return viewSale
    }

    override fun onInitView(baseView: View) {
        super.onInitView(baseView)
        // The back key and outside touches can't close it, so only the layout's buttons or the
        // countdown ending dismiss it.
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        canOutsideClose = false
        findViewById<TextView>(id.tvOff).visibility = View.INVISIBLE
        findViewById<TextView>(id.tvPriceDaze).paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
    }

    override fun show() {
        saleStartTime = Paper.book("sale").read("millisecond", 0L)!!
        if (shouldShowSale()) {
            // Writes the start second only if none is stored, so the 24-hour window is never
            // restarted by later shows.
            if (!Paper.book("sale").contains("millisecond")) {
                Paper.book("sale").write("millisecond",
                        System.currentTimeMillis() / 1000)
            }

            AppConfigUtil.IS_SALE_DIALOG_SHOW.value(false)
            super.show()
            // The timer starts only after the dialog is shown, so the first tick has views to
            // update.
            countdownTask.startTimer(0, 1000)
        }
    }
}
