/*
 * Shows the PK online unlock notice, formatting pk_online_unlock_tip with
 * IndexActivity.pkUnlockLevel on every show, so a changed level appears the next time it opens.
 */
package com.ixtafen.order.poly360.dialog

import android.content.Context
import android.widget.TextView
import com.ixtafen.love.poly.cn.R
import com.ixtafen.order.poly360.activity.IndexActivity
import com.cyvanix.framework.utils.Tools
import java.util.Locale

class PkOnlineUnlockDialog(context: Context) : BaseDialog(context, R.layout.dialog_pk_online_unlock_layout) {
    override fun show() {
        super.show()
        findViewById<TextView>(R.id.tvTip).text = String.format(
            Locale.getDefault(),
            Tools.getResString(R.string.pk_online_unlock_tip),
            IndexActivity.pkUnlockLevel
        )
    }
}
