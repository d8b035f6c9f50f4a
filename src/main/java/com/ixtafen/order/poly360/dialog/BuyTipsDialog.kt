/*
 * Shows the buy tips layout, passes its continue button to Tools.setOnclickBackground with false,
 * and turns off closing on outside touches.
 */
package com.ixtafen.order.poly360.dialog

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import com.ixtafen.love.poly.cn.R
import com.cyvanix.framework.utils.Tools

class BuyTipsDialog(context: Context) : BaseDialog(context, R.layout.dialog_buy_tips_layout) {

    override fun onInitView(baseView: View) {
        Tools.setOnclickBackground(findViewById<LinearLayout>(R.id.fw_dialog_win_bt_continue), false)
        setCanceledOnTouchOutside(false)
        canOutsideClose = false
    }
}
