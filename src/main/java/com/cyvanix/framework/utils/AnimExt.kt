package com.cyvanix.framework.utils

import android.view.ViewPropertyAnimator

/**
 * Drops the listener an earlier animation left on this view's animator.
 */
fun ViewPropertyAnimator.cleanAnimListener(): ViewPropertyAnimator = setListener(null)
