/*
 * Base dialog with an empty view setup and no click ids; subclasses override either hook.
 */
package com.ixtafen.order.poly360.dialog

import android.content.Context
import android.view.View
import com.cyvanix.framework.dialog.TJDialog

open class BaseDialog(context: Context, layoutRes: Int) : TJDialog(context, layoutRes) {

    override fun onInitView(baseView: View) {

    }

    override fun onInitClick(): IntArray? {
        return null
    }

}
