/*
 * Shows a dialog where the user pastes a JSON object; each top-level entry becomes a debug
 * override in DebuggerDataManager.POOL under "config_" plus its key.
 */
package com.ixtafen.config.debugger

import android.content.Context
import android.widget.EditText

import androidx.appcompat.app.AlertDialog

import com.ixtafen.debugger.DebuggerDataManager
import com.ixtafen.debugger.DebuggerHelper

import org.json.JSONException
import org.json.JSONObject

/**
 * Configure the remote configuration parameter of json
 */
internal object DebuggerJsonDialog : (Context) -> Unit {

    override fun invoke(context: Context) {
        val editText = DebuggerHelper.getEditText(context)

        AlertDialog.Builder(context)
            .setTitle("输入配置的json")
            .setView(editText)
            .setNegativeButton("取消", null)
            .setPositiveButton("配置") { _, _ ->
                applyJsonConfig(editText)
            }
            .show()
    }

    private fun applyJsonConfig(edit: EditText) {
        val json = edit.text.toString().trim()
        // Blank input and text that is not a JSON object are ignored.
        if (json.isBlank()) return
        val jObject = try {
            JSONObject(json)
        } catch (e: JSONException) {
            return
        }
        val keys = jObject.keys()
        while (keys.hasNext()) {
            val key = keys.next()
            // Each value is stored in its string form, so {"a":1,"b":{"c":2}} gives config_a = 1
            // and config_b = {"c":2}.
            val value = jObject.opt(key) ?: continue
            DebuggerDataManager.POOL.put("config_$key", value.toString())
            // The switch is turned on only inside the loop, so an empty object leaves it
            // unchanged.
            Debugger.settings.switchInfo?.value = true
        }
    }
}
