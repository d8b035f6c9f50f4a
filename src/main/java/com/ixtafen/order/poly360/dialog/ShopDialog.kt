/*
 * Shop dialog that only inflates dialog_shop_1_layout, using BaseDialog's default behaviour.
 */
package com.ixtafen.order.poly360.dialog

import android.annotation.SuppressLint
import android.content.Context
import com.ixtafen.love.poly.cn.R

@SuppressLint("NonConstantResourceId")
class ShopDialog(context: Context) : BaseDialog(context, R.layout.dialog_shop_1_layout)
