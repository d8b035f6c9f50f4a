/*
 * Image-unlock prompt that can't be closed by touching outside it. The continue button gets
 * Tools.setOnclickBackground with false.
 */
package com.ixtafen.order.poly360.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.LinearLayout
import com.ixtafen.love.poly.cn.R
import com.ixtafen.order.poly360.R.id
import com.cyvanix.framework.utils.Tools

@SuppressLint("NonConstantResourceId")
class UnlockImagesDialog(context: Context) : BaseDialog(context, R.layout.dialog_unlock_images_layout) {

    /**
     * Unlike its sibling dialogs, this override does not call super.onInitView, so BaseDialog's
     * own init step is skipped here.
     */
    override fun onInitView(baseView: View) {
        Tools.setOnclickBackground(findViewById<LinearLayout>(id.fw_dialog_win_bt_continue), false)
        setCanceledOnTouchOutside(false)
        canOutsideClose = false
    }
}
