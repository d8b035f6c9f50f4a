package com.ixtafen.order.poly360.dialog

import android.content.Context
import com.ixtafen.love.poly.cn.R

/**
 * Shows the network error layout with BaseDialog's default, no-op behaviour.
 */
class NetworkErrorDialog(context: Context) : BaseDialog(context, R.layout.dialog_network_error_layout) {
}
