/*
 * Shows one remote-config entry as a row in the debugger list and lets the user inspect it or
 * override it. onBindView labels the row with the described name or the quoted key, then shows the
 * value and a short source tag. A tap opens a detail dialog and copies the value, and a long press
 * opens an edit dialog. Edits go into DebuggerDataManager.POOL under "config_" plus the key, but
 * only while the debug switch is on, and they never change this row's own value field.
 */
package com.ixtafen.config.debugger

import android.annotation.SuppressLint
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.ixtafen.analytics.config.R
import com.ixtafen.config.EwConfigSDK
import com.ixtafen.debugger.DebuggerDataManager
import com.ixtafen.debugger.item.RecyclerItem

import app.config.ConfigValue

@SuppressLint("SetTextI18n")
class DebuggerConfigInfo(
    val key: String,
    var value: ConfigValue
) : RecyclerItem(null), View.OnClickListener {

    /**
     * Matches either a raw key string or another item with the same key, so a lookup works with
     * both forms.
     */
    override fun matchesKey(key: Any?): Boolean {
        return if (key is String) this.key == key
            else key is DebuggerConfigInfo && this.key == key.key
    }

    init {
        setOnLongClick {
            val context = it.context
            val switch = Debugger.settings.switchInfo
            // A null switch and a false value both count as off, so only an explicit true allows
            // editing.
            if (switch?.value != true) {
                AlertDialog.Builder(context)
                    .setMessage("需先开启\"修改在线参数\"方可修改")
                    .show()
            } else {
                val editText = LayoutInflater.from(context)
                    .inflate(R.layout.debugger_conifg_edit_dialog, null) as EditText
                editText.setText(value.string)
                val start = value.string
                AlertDialog.Builder(context)
                    .setTitle("修改在线参数值-重启后生效")
                    .setView(editText)
                    .setNegativeButton("取消", null)
                    .setPositiveButton("修改") { _, _ ->
                        val text = editText.text.toString().trim()
                        // start is the untrimmed current string, so an unchanged value is not
                        // written back to the pool.
                        if(text != start) {
                            val value = editText.text.toString().trim()
                            DebuggerDataManager.POOL.put("config_$key", value)
                        }
                    }.show()
            }
        }
    }

    override fun onBindView(view: View) {
        // The left indent grows with nesting depth and uses the right padding as its unit: with
        // right padding 10 and deep 2, the left padding is 30.
        view.setPadding((deep + 1) * view.paddingRight, 0, view.paddingRight, 0)
        view.setOnClickListener(this)
        view.setOnLongClickListener(this)

        view.findViewById<TextView>(R.id.content).text = "${
            (Debugger.settings.descMap[key])?.name ?: "\"$key\""
        }:"

        // This is the short suffix for the row; sources without their own branch, such as the
        // FORCE_ kinds, CONDITION and STATIC_FOR_USE, all show the same fallback tag.
        val source = when (value.source) {
            EwConfigSDK.ValueSource.STATIC -> "(默认值)"
            EwConfigSDK.ValueSource.LOCAL_CONFIG -> "(本地配置)"
            EwConfigSDK.ValueSource.LOCAL_SAVED -> "(上次值)"
            EwConfigSDK.ValueSource.REMOTE -> "(服务端值)"
            else -> "(限定值)"
        }
        view.findViewById<TextView>(R.id.value)
            .text = value.string + source
    }

    override fun onClick(v: View?) {
        // Clicks on views that are untagged or tagged with another item are ignored.
        if (v?.tag != this) {
            return
        }

        val builder = AlertDialog.Builder(v.context)
        val message = StringBuilder()
        message.append("key：\t").append(key).append('\n')

        message.append("值：\t").append(value.string).append('\n')

        // There is no else branch, so this when must stay exhaustive over ValueSource, and any new
        // source value needs its own branch here before the code compiles.
        val source = when (value.source) {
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

        message.append("值来源：\t").append(source).append('\n')

        // If the key has no description entry, the dialog has no title and no explanation line.
        val config = Debugger.settings.descMap[key]
        if (config != null) {
            builder.setTitle(config.name)
            if (config.desc != null) {
                message.append("说明：\t").append(config.desc).append('\n')
            }
        }
        message.append("(值已复制到粘贴板)")
        builder.setMessage(message.toString())
            .show()

        val cm = v.context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The clip holds value.toString() rather than value.string, and it is set after the dialog
        // is already shown.
        cm.setPrimaryClip(ClipData.newPlainText(null, value.toString()))
    }
}
