/*
 * Dialog click handler that takes no action for any clicked view and always returns 0.
 */
package com.ixtafen.order.poly360.activity

import android.view.View
import com.cyvanix.framework.listener.OnTJDialogListener

class DialogClickListener internal constructor() : OnTJDialogListener {
    override fun onTJClick(v: View): Int {
        when (v.id) {
            else -> {

            }
        }
        return 0
    }
}
