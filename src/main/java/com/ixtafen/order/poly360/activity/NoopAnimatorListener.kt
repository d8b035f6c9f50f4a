/*
 * Animator listener that ignores the end of an animation and keeps no state.
 */
package com.ixtafen.order.poly360.activity

import android.animation.Animator
import com.ixtafen.order.poly360.listener.TJAnimatorListener

class NoopAnimatorListener internal constructor() : TJAnimatorListener {
    override fun onAnimationEnd(animation: Animator) = Unit
}
