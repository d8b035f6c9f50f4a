/*
 * Shows a string resource as a short toast on the given context.
 */
package com.ixtafen.policy.util

import android.content.Context
import android.widget.Toast

internal object ToastUtils {
    fun showToast(context: Context, resId: Int) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show()
    }
}
