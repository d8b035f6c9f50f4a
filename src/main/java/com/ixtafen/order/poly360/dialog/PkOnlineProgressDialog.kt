/*
 * Shows PK unlock progress, reading the completed game count and the unlock level anew each time
 * it opens.
 */
package com.ixtafen.order.poly360.dialog

import android.content.Context
import android.widget.TextView
import com.ixtafen.love.poly.cn.R
import com.ixtafen.order.poly360.activity.IndexActivity
import com.ixtafen.order.poly360.utils.AppConfigUtil
import com.cyvanix.framework.utils.Tools
import java.util.Locale
import kotlin.math.max

class PkOnlineProgressDialog(context: Context) : BaseDialog(context, R.layout.dialog_pk_online_unlock_progress_layout) {
    override fun show() {
        super.show()
        findViewById<TextView>(R.id.tvProgress).text = String.format(
            Locale.getDefault(),
            "%02d/%02d",
            AppConfigUtil.GAME_COMPLETE_NUM.value(),
            IndexActivity.pkUnlockLevel
        )
        // Remaining games, clamped at zero: with 7 complete and level 10 the tip gets 3 and
        // progress reads 07/10; with 12 complete it gets 0.
        val need = IndexActivity.pkUnlockLevel - AppConfigUtil.GAME_COMPLETE_NUM.value<Int>()
        findViewById<TextView>(R.id.tvTip).text = String.format(
            Locale.getDefault(),
            Tools.getResString(R.string.pk_online_progress_tip),
            max(0, need)
        )
    }

}
