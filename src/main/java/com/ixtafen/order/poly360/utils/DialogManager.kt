/*
 * Holds one instance each of four dialog classes, all built from the constructor's context, plus
 * some values read from app config or fixed at construction. The show methods take ok and cancel
 * callbacks, and destroy tears down every held dialog.
 */
package com.ixtafen.order.poly360.utils

import android.content.Context
import com.ixtafen.order.poly360.dialog.BuyTipsDialog
import com.ixtafen.order.poly360.dialog.RemoveAdsDialog
import com.ixtafen.order.poly360.dialog.ShopVipBuyDialog
import com.ixtafen.order.poly360.dialog.UnlockImagesDialog

class DialogManager(context: Context) {
    private val tipNum: Int? = AppConfigUtil.Tools_Tip_Num.value()
    private val tipDialog: ShopVipBuyDialog = ShopVipBuyDialog(context)
    private val loadingDialog: RemoveAdsDialog = RemoveAdsDialog(context)
    private val ratingDialog: BuyTipsDialog = BuyTipsDialog(context)
    private val confirmDialog: UnlockImagesDialog = UnlockImagesDialog(context)
    private var maxCount = 8

    private var ratio = .2
    private var limit = 6

    fun showOkCancelDialog(ok: () -> Unit, cancel: () -> Unit) {
    }

    fun showRateDialog(ok:() -> Unit, cancel:() -> Unit) {
    }

    fun showExitDialog(ok: () -> Unit, cancel: () -> Unit): Boolean {
        return false
    }

    /**
     * Calls destroy on each of the four dialogs; nothing here marks the manager itself as
     * destroyed.
     */
    fun destroy() {
        tipDialog.destroy()
        loadingDialog.destroy()
        ratingDialog.destroy()
        confirmDialog.destroy()
    }
}
