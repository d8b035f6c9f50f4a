/*
 * Process-wide maps by config key; values supplies the LOCAL_CONFIG fallback in
 * SharedPrefsDataManager.loadValue.
 */
package com.ixtafen.config.core

import app.filter.BindRule

internal object ConfigCache {
    val values = HashMap<String, String>()
    val entries = HashMap<String, BindRule>()
}
