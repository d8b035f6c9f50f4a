/*
 * Dialog offering two ways forward, a VIP button and a watch-video button, with the video button
 * styled by whether IxtafenAd reports a video for the activity. showWithVideo and showWithPrice
 * both show the dialog first, then fill title and content from string resources. showWithPrice
 * also fills tvPriceAll. onInitClick hands BaseDialog the ids of the two buttons.
 */
package com.ixtafen.order.poly360.dialog

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Color
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import com.ixtafen.lib.ad.IxtafenAd
import com.ixtafen.love.poly.cn.R
import com.ixtafen.order.poly360.R.id

@SuppressLint("NonConstantResourceId")
class VideoTipDialog(private val activity: Activity)
    : BaseDialog(activity, R.layout.dialog_video_two_tip) {
    @SuppressLint("NonConstantResourceId")
    override fun onInitClick(): IntArray {
        return intArrayOf(R.id.llVip, R.id.llVideo)
    }

    fun showWithVideo(title: Int, content: Int) {
        // Shows the dialog before filling the views, so the text is written into the views of the
        // live dialog.
        super.show()
        findViewById<TextView>(id.tvTitle)
                .setText(title)
        findViewById<TextView>(id.tvContent)
                .setText(content)
        // With a video available the button gets the normal drawable, icon and black text.
        // Otherwise it gets the "noad" drawable and icon with white text.
        if (IxtafenAd.hasVideo(activity)) {
            findViewById<LinearLayout>(id.llVideo).setBackgroundResource(R.drawable.shopbuttong)
            findViewById<AppCompatImageView>(id.ivVideo)
                    .setImageResource(R.drawable.ic_button_video)
            findViewById<TextView>(id.tvVideo).setTextColor(Color.BLACK)
        } else {
            findViewById<LinearLayout>(id.llVideo)
                    .setBackgroundResource(R.drawable.shopbuttong_noad)
            findViewById<AppCompatImageView>(id.ivVideo)
                    .setImageResource(R.drawable.ic_button_video_noad)
            findViewById<TextView>(id.tvVideo).setTextColor(Color.WHITE)
        }
    }

    /**
     * The price argument is a string resource id, not an amount, because setText(Int) resolves it
     * from resources.
     */
    fun showWithPrice(title: Int, content: Int, price: Int) {
        super.show()
        findViewById<TextView>(id.tvTitle)
                .setText(title)
        findViewById<TextView>(id.tvContent)
                .setText(content)
        findViewById<TextView>(id.tvPriceAll).setText(price)
        if (IxtafenAd.hasVideo(activity)) {
            findViewById<LinearLayout>(id.llVideo).setBackgroundResource(R.drawable.shopbuttong)
            findViewById<AppCompatImageView>(id.ivVideo)
                    .setImageResource(R.drawable.ic_button_video)
            findViewById<TextView>(id.tvVideo).setTextColor(Color.BLACK)
        } else {
            findViewById<LinearLayout>(id.llVideo)
                    .setBackgroundResource(R.drawable.shopbuttong_noad)
            findViewById<AppCompatImageView>(id.ivVideo)
                    .setImageResource(R.drawable.ic_button_video_noad)
            findViewById<TextView>(id.tvVideo).setTextColor(Color.WHITE)
        }
    }
}
