/*
 * Shows the PK game exit layout and, once the view is set up, passes its continue button to
 * Tools.setOnclickBackground with false.
 */
package com.ixtafen.order.poly360.dialog

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import com.ixtafen.love.poly.cn.R
import com.cyvanix.framework.utils.Tools

class PkGameExitDialog(context: Context) : BaseDialog(context, R.layout.dialog_pk_game_exit_layout) {
    override fun onInitView(baseView: View) {
        super.onInitView(baseView)
        Tools.setOnclickBackground(findViewById<LinearLayout>(R.id.fw_dialog_win_bt_continue), false)
    }

}
