package com.cyvanix.framework.listener

import android.view.View

/**
 * Clicks in a TJDialog. onTJClick gets every click on the dialog's buttons; a non-zero result
 * keeps the dialog open. onBtContinueClick follows a click on the continue button.
 */
interface OnTJDialogListener {
    /**
     * The default 0 lets the dialog close after the click.
     */
    fun onTJClick(view: View): Int = 0

    fun onBtContinueClick(view: View) {
    }
}
