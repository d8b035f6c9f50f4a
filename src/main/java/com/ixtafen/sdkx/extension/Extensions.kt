/*
 * Reads the account OpenID stored under sdkx_account_openid in a private preferences file, and
 * returns null when nothing is stored.
 */
package com.ixtafen.sdkx.extension

import android.content.Context
import android.content.SharedPreferences

object Extensions {
    private fun prefs(context: Context): SharedPreferences = context.getSharedPreferences(".ads", Context.MODE_PRIVATE)

    /**
     * 获取账户的OpenID。
     *
     * @param context 上下文。
     * @return String? 账户的OpenID。
     *
     */
    fun getAccountOpenId(context: Context): String? {
        return prefs(context).getString("sdkx_account_openid", null)
    }
}
