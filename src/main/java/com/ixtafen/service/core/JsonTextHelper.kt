package com.ixtafen.service.core

import org.json.JSONObject
import java.util.Locale

/**
 * Texts in the online configs come as one object per text with a value per language, e.g.
 * {"en": "New version", "zh-CN": "...", "zh": "..."}.
 */
object JsonTextHelper {
    /**
     * The text for the device language: language-COUNTRY first, then the language alone, then
     * "en"; null when none of them is there.
     */
    @JvmStatic
    fun getLocalizedText(texts: JSONObject): String? {
        val locale = Locale.getDefault()
        // An empty country gives a key like "de-", which simply matches nothing.
        for (key in listOf(locale.language + "-" + locale.country, locale.language, "en")) {
            // Empty strings count as missing, so the search moves on to the next key.
            val text = texts.optString(key, "")
            if (text.isNotEmpty()) return text
        }
        return null
    }
}
