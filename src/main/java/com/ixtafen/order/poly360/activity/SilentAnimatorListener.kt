/*
 * Animator listener that does nothing when an animation ends, the same as NoopAnimatorListener.
 */
package com.ixtafen.order.poly360.activity

import android.animation.Animator
import com.ixtafen.order.poly360.listener.TJAnimatorListener

class SilentAnimatorListener internal constructor() : TJAnimatorListener {
    override fun onAnimationEnd(animation: Animator) = Unit
}
