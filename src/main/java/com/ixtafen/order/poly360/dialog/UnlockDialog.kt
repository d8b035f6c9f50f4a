/*
 * Unlock prompt whose message text is set through a chainable setContent that returns the dialog.
 */
package com.ixtafen.order.poly360.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.widget.TextView
import com.ixtafen.love.poly.cn.R
import com.ixtafen.order.poly360.R.id

@SuppressLint("NonConstantResourceId")
class UnlockDialog(context: Context)
    : BaseDialog(context, R.layout.dialog_unlock_layout) {

    /**
     * Writes the literal string into tvContent, so it must be called after the layout is
     * available.
     */
    fun setContent(content: String): UnlockDialog {
        findViewById<TextView>(id.tvContent).text = content
        return this
    }
}
