/*
 * A recycler row that indents its view by nesting depth, hands binding to the supplied callback
 * and, on click, passes the view's context to the optional click action.
 */
package com.ixtafen.policy.debugger

import android.content.Context
import android.view.View
import com.ixtafen.debugger.item.RecyclerItem

class RecyclerButtonItem(private val bindView: (View) -> Unit, superAction: ((View) -> Unit)? = null, private var clickAction: ((Context) -> Unit)? = null) : RecyclerItem(superAction), View.OnClickListener  {

    override fun onBindView(view: View) {
        // indent by nesting depth, using the right padding as the step
        view.setPadding(view.paddingRight * (deep + 1), 0, view.paddingRight, 0)
        view.setOnClickListener(this)
        bindView(view)
    }

    override fun onClick(view: View?) {

        // The click action runs only when the view's tag is this item; a null view also fails this
        // check and returns.
        if (view?.tag != this) return
        clickAction?.invoke(view.context)
    }

}
