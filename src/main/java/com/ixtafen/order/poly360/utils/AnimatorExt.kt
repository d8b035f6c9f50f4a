package com.ixtafen.order.poly360.utils

import android.view.ViewPropertyAnimator

/**
 * Runs the action when this animation ends (ViewPropertyAnimator.withEndAction) and returns the
 * animator for chaining.
 */
fun ViewPropertyAnimator.addEndAction(action: () -> Unit): ViewPropertyAnimator = withEndAction(action)
