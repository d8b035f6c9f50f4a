package com.cyvanix.framework.listener

/**
 * The game's TJAnimatorListener interface (all callbacks empty) as a class to extend.
 */
open class TJAnimatorListener : com.ixtafen.order.poly360.listener.TJAnimatorListener
