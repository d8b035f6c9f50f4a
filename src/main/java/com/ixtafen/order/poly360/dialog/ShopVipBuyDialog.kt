/*
 * VIP purchase dialog that draws a line through the old price in tvPriceDaze and passes false to
 * Tools.setOnclickBackground for the continue button. Everything else comes from BaseDialog.
 */
package com.ixtafen.order.poly360.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Paint
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.ixtafen.love.poly.cn.R
import com.ixtafen.order.poly360.R.id
import com.cyvanix.framework.utils.Tools

@SuppressLint("NonConstantResourceId")
open class ShopVipBuyDialog(context: Context) : BaseDialog(context, R.layout.dialog_shop_vip_buy_layout) {

    override fun onInitView(baseView: View) {
        super.onInitView(baseView)
        // Assigning flags replaces any other paint flags on that view with strike-through alone.
        findViewById<TextView>(id.tvPriceDaze)
                .paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
        Tools.setOnclickBackground(findViewById<LinearLayout>(id.fw_dialog_win_bt_continue), false)
        findViewById<TextView>(id.tvPriceDaze)
                .paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
    }
}
