/*
 * Shows the double-unlock layout with video, star and VIP rows as click ids. On every show it
 * restyles the video row by whether IxtafenAd reports a video for this activity.
 */
package com.ixtafen.order.poly360.dialog

import android.app.Activity
import android.graphics.Color
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import com.ixtafen.lib.ad.IxtafenAd
import com.ixtafen.love.poly.cn.R

class PkDoubleUnlockDialog(private val activity: Activity) : BaseDialog(activity, R.layout.dialog_pk_double_unlock_progress_layout) {

    override fun onInitClick() = intArrayOf(
        R.id.llVideo,
        R.id.llStar,
        R.id.llVip,
    )

    override fun show() {
        super.show()
        // Because this is checked at each show, the look follows current availability: a video
        // gets the normal background, icon and black text, otherwise the no-ad set with white
        // text.
        if (IxtafenAd.hasVideo(activity)) {
            findViewById<LinearLayout>(R.id.llVideo).setBackgroundResource(R.drawable.shopbuttong)
            findViewById<AppCompatImageView>(R.id.ivVideo).setImageResource(R.drawable.ic_button_video)
            findViewById<TextView>(R.id.tvVideo).setTextColor(Color.BLACK)
        } else {
            findViewById<LinearLayout>(R.id.llVideo).setBackgroundResource(R.drawable.shopbuttong_noad)
            findViewById<AppCompatImageView>(R.id.ivVideo).setImageResource(R.drawable.ic_button_video_noad)
            findViewById<TextView>(R.id.tvVideo).setTextColor(Color.WHITE)
        }
    }

}
