/*
 * On animation end, detaches the double-star layout's animator listener and defers the next step
 * to the game activity's handler through a delayed message.
 */
package com.ixtafen.order.poly360.activity

import android.animation.Animator
import android.os.Message
import androidx.appcompat.widget.LinearLayoutCompat
import com.ixtafen.order.poly360.R
import com.ixtafen.order.poly360.listener.TJAnimatorListener

class DoubleStarEndListener internal constructor(private val activity: GameActivity) : TJAnimatorListener {

    override fun onAnimationEnd(animation: Animator) {
        // Clearing the listener keeps later animations of this view from running this callback
        // again.
        activity.findViewById<LinearLayoutCompat>(R.id.llDoubleStar)
            .animate()
            .setListener(null)
        // Message 102 goes to the activity's handler after 1.5 s
        val msg = Message.obtain()
        msg.what = 102
        activity.handler.sendMessageDelayed(msg, 1500)
    }

}
