/*
 * The base class for pages hosted by PageControlLayout. It has empty lifecycle hooks for
 * subclasses and notifyFinish, which tells the host the page is done.
 */
package com.ixtafen.order.poly360.ui.page

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout

open class PageLayout(context: Context): ConstraintLayout(context) {

    /**
     * The context must be an AppCompatActivity, or construction fails with a ClassCastException.
     */
    protected val activity: AppCompatActivity = context as AppCompatActivity
    var onFunctionListener: OnFunctionListener? = null

    init {
        // This runs during base construction, before any subclass property initializers run.
        onLayoutInit(context)
    }

    open fun onCreate(savedInstanceSate: Bundle?){

    }

    open fun start(){
        //do nothing
    }
    open fun resume(){
        //do nothing
    }

    open fun pause(){
        //do nothing
    }

    open fun stop(){
        //do nothing
    }

    open fun onNewIntent(intent: Intent){
        //do nothing
    }
    open fun destroy(){
        //do nothing
    }
    protected open fun onLayoutInit(context: Context){
        //do nothing
    }

    protected fun notifyFinish(){
        // Does nothing when no listener is set.
        onFunctionListener?.onFinish()
    }

    interface OnFunctionListener{
        fun onFinish()
    }

}
