/*
 * Tip dialog whose title and body are set by chained calls that return the same instance, followed
 * by build(). The continue button gets Tools.setOnclickBackground with false.
 */
package com.ixtafen.order.poly360.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.ixtafen.love.poly.cn.R
import com.ixtafen.order.poly360.R.id
import com.cyvanix.framework.utils.Tools

@SuppressLint("NonConstantResourceId")
class StarTipDialog(context: Context) : BaseDialog(context, R.layout.dialog_star_tip_layout) {
    /**
     * Both arguments are string resource ids, and setText(Int) looks them up in resources.
     */
    fun setTitleAndContentRes(title: Int, content: Int): StarTipDialog {
        findViewById<TextView>(id.fw_dialog_win_title).setText(title)
        findViewById<TextView>(id.tvContent).setText(content)
        return this
    }

    /**
     * The title is a resource id, while the body is literal text shown as given.
     */
    fun setTitleAndContentText(title: Int, contentText: String): StarTipDialog {
        findViewById<TextView>(id.fw_dialog_win_title).setText(title)
        findViewById<TextView>(id.tvContent).text = contentText
        return this
    }

    /**
     * Adds no setup and only ends a call chain with the same dialog.
     */
    fun build(): StarTipDialog {
        return this
    }

    override fun onInitView(baseView: View) {
        super.onInitView(baseView)
        Tools.setOnclickBackground(findViewById<LinearLayout>(id.fw_dialog_win_bt_continue), false)
    }

}
