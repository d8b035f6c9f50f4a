/*
 * Shows dialog_pk_secs_layout and lists its four rows, llSes1 to llSes4, as click ids.
 */
package com.ixtafen.order.poly360.dialog

import android.content.Context
import android.view.View
import com.ixtafen.love.poly.cn.R

class PkSecsDialog(context: Context) : BaseDialog(context, R.layout.dialog_pk_secs_layout) {

    override fun onInitView(baseView: View) {
        super.onInitView(baseView)
    }

    override fun onInitClick() = intArrayOf(
        R.id.llSes1,
        R.id.llSes2,
        R.id.llSes3,
        R.id.llSes4,
    )
}
