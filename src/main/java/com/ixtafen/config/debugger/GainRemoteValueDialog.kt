/*
 * Shows a dialog that takes a config key and reports its current value and where that value came
 * from in a short toast. The positive button reads through EwConfigSDK.getValue2, which tells
 * apart defaults, local, forced, remote and conditional sources. The negative button skips the SDK
 * and asks FirebaseRemoteConfig directly, and Firebase knows only its static, default and remote
 * sources. Putting the two side by side shows whether the SDK is serving the Firebase value or a
 * value from some other source. Both paths trim the input and show an invalid-key toast when the
 * text is blank.
 */
package com.ixtafen.config.debugger

import android.content.Context
import android.widget.EditText
import android.widget.Toast

import androidx.appcompat.app.AlertDialog

import com.ixtafen.config.EwConfigSDK
import com.ixtafen.debugger.DebuggerHelper
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

/**
 * Get the remote configuration parameters
 */
internal object GainRemoteValueDialog : (Context) -> Unit {

    override fun invoke(context: Context) {
        val editText = DebuggerHelper.getEditText(context)

        AlertDialog.Builder(context)
            .setTitle("输入需要获取的参数key")
            .setView(editText)
            .setNegativeButton("firebase直取") { _, _ ->
                showFirebaseValue(editText, context)
            }
            .setPositiveButton("获取") { _, _ ->
                showConfigSource(editText, context)
            }
            .show()
    }

    private fun showFirebaseValue(edit: EditText, context: Context) {
        val key = edit.text.toString().trim()
        if (key.isNotBlank()) {
            val firebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
            val value = firebaseRemoteConfig.getValue(key)
            // Any source code other than the three Firebase constants is reported as unknown.
            val source = when(value.source) {
                FirebaseRemoteConfig.VALUE_SOURCE_STATIC -> "系统默认值"
                FirebaseRemoteConfig.VALUE_SOURCE_DEFAULT -> "应用内默认值"
                FirebaseRemoteConfig.VALUE_SOURCE_REMOTE -> "服务器返回值"
                else -> "未知"
            }

            Toast.makeText(context, "$source --> ${value.asString()}", Toast.LENGTH_SHORT).show()
        } else {
            Toast.makeText(context, "无效key", Toast.LENGTH_SHORT).show()
        }
    }

    private fun showConfigSource(edit: EditText, context: Context) {
        val key = edit.text.toString().trim()
        if (key.isNotBlank()){
            val value = EwConfigSDK.getValue2(key)
            // There is no else branch, so this when must list every ValueSource, and a new source
            // needs a branch here before the code compiles.
            val source = when(value.source) {
                EwConfigSDK.ValueSource.STATIC -> "应用内默认值"
                EwConfigSDK.ValueSource.FORCE_APP -> "应用内限定值"
                EwConfigSDK.ValueSource.LOCAL_CONFIG -> "本地配置值"
                EwConfigSDK.ValueSource.LOCAL_SAVED -> "上次使用值"
                EwConfigSDK.ValueSource.STATIC_FOR_USE -> "应用内默认使用值"
                EwConfigSDK.ValueSource.FORCE_REMOTE -> "服务器限定值"
                EwConfigSDK.ValueSource.FORCE_ADB -> "ADB限定值"
                EwConfigSDK.ValueSource.FORCE_DEBUG -> "调试限定值"
                EwConfigSDK.ValueSource.REMOTE -> "服务器返回值"
                EwConfigSDK.ValueSource.CONDITION -> "服务器条件匹配"
            }
            Toast.makeText(context, "$source --> ${value.string}", Toast.LENGTH_SHORT).show()
        } else {
            Toast.makeText(context, "无效key", Toast.LENGTH_SHORT).show()
        }
    }
}
