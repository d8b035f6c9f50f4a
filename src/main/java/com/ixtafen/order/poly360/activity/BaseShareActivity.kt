/*
 * Puts a click listener on the view of each share target once super.onCreate has run. Subclasses
 * supply the view for every TagShareEnum value through findShareView. A null return leaves that
 * target without a listener. Each listener keeps its own tag and branches on it when the view is
 * clicked.
 */
package com.ixtafen.order.poly360.activity

import android.os.Bundle
import android.view.View

import com.ixtafen.order.poly360.base.AppActivity

abstract class BaseShareActivity : AppActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        for (item in TagShareEnum.values()) {
            val view = findShareView(item)
            view?.setOnClickListener(TagClickListener(item))
        }
    }

    /**
     * 提供View
     */
    abstract fun findShareView(tag: TagShareEnum): View?

    companion object {
        enum class TagShareEnum {
            FACEBOOK, INSTAGRAM, TWI, ORDER
        }
    }

    /**
     * It is an inner class so that it can reach members of the enclosing activity.
     */
    private inner class TagClickListener(private val tag: TagShareEnum) : View.OnClickListener {
        override fun onClick(v: View) {
            when (tag) {
                TagShareEnum.FACEBOOK -> {}

                TagShareEnum.INSTAGRAM -> {}

                TagShareEnum.TWI -> {}

                TagShareEnum.ORDER -> {}
            }
        }

    }

}
