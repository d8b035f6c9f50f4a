/*
 * Turns the remote "start_popup" parameter into an update prompt. The parameter's JSON is parsed
 * into a ConfigInfo kept in pendingConfig, and UpdateActivity is launched when the display rules
 * allow it. init runs the one-time setup and requests the parameter. checkAndShow uses the cached
 * config, or requests the parameter and shows the prompt once the callback fills it. For hidable
 * popups, the "ixtafen_update" prefs keep two values per config id: a base day and the last policy
 * day shown, where -1 means the user declined further display.
 */
package com.ixtafen.service.update

import util.Prefs
import android.app.Activity
import android.content.Context
import android.content.Intent
import event.Event
import event.EventBus
import com.ixtafen.lib.log.IxtafenLog
import com.ixtafen.service.core.IxtafenServiceConfig
import com.ixtafen.service.core.JsonTextHelper
import com.ixtafen.service.core.ServiceLog
import com.ixtafen.service.core.YfDataAgent
import com.ixtafen.service.core.info.ValueInfo
import com.ixtafen.service.update.info.ConfigInfo
import java.util.concurrent.atomic.AtomicBoolean
import org.json.JSONArray
import org.json.JSONObject
import sdk.EyewindSdk2

object IxtafenUpdate {

    /**
     * getAndSet lets only the first init call run the setup, even when init is called from several
     * threads.
     */
    private val initialized = AtomicBoolean(false)
    /**
     * Set only by a successful parse. A null, empty, "{}" or malformed value leaves any earlier
     * config in place.
     */
    private var pendingConfig: ConfigInfo? = null
    private val shared by lazy { Prefs.getInstance(EyewindSdk2.getContext(), "ixtafen_update") }

    @JvmStatic
    fun init(context: Context, appId: String, channel: String) {
        // The id and channel are stored before delegating, so the empty check in init sees them.
        EyewindSdk2.getConfig().setIxtafenAppId(appId).setChannel(channel)
        init(context)
    }

    @JvmStatic
    fun init(context: Context) {
        // Later calls skip the setup but still request "start_popup" again, which refreshes
        // pendingConfig.
        val alreadyInitialized = initialized.getAndSet(true)
        if (!alreadyInitialized) {
            if (EyewindSdk2.getIxtafenAppId().isNullOrEmpty() || EyewindSdk2.getChannel().isNullOrEmpty()) {
                IxtafenLog.e("【警告】ixtafenAppId或channel不能为空！！！")
            }
            EyewindSdk2.getConfig().pluginConfig.setUpdateEnabled(true)
            IxtafenServiceConfig.init(context)
        }
        IxtafenServiceConfig.getParam("start_popup", object : IxtafenServiceConfig.ParamCallback {

            override fun onCallback(valueInfo: ValueInfo?) {
                handleStartPopupValue(valueInfo)
            }
        })
    }

    @JvmStatic
    fun initYFDataAgent() {
        YfDataAgent.init()
    }

    @JvmStatic
    fun checkAndShow(activity: Activity) {
        // The mutable property is copied to a local so the null check and the call see the same
        // config.
        val config = pendingConfig
        if (config != null) {
            showIfNeeded(activity, config)
        } else {
            // With nothing cached, the prompt is shown from the callback, and only if that value
            // parsed into a config.
            IxtafenServiceConfig.getParam("start_popup", object : IxtafenServiceConfig.ParamCallback {
                override fun onCallback(valueInfo: ValueInfo?) {
                    handleStartPopupValue(valueInfo)
                    val config = pendingConfig
                    if (config != null) {
                        showIfNeeded(activity, config)
                    }
                }
            })
        }
    }


    @JvmStatic
    fun cleanAllCache() {
        IxtafenServiceConfig.cleanCache()
        shared.clear()
        pendingConfig = null
        ServiceLog.info("IxtafenUpdateDialog", "清除缓存成功")
    }

    /**
     * Null ValueInfo, null value and empty text are ignored; anything else is parsed through
     * toString().
     */
    private fun handleStartPopupValue(valueInfo: ValueInfo?) {
        if (valueInfo?.value != null) {
            val jsonText = valueInfo.value.toString()
            if (jsonText.isNotEmpty()) {
                parseConfig(jsonText)
            }
        }
    }

    /**
     * Each text field comes from getLocalizedText and falls back to "". A missing "url" or "id"
     * throws, as does invalid JSON; the catch then logs it and pendingConfig keeps its old value.
     */
    private fun parseConfig(jsonText: String) {
        try {
            if (jsonText == "{}") {
                return
            }
            val configInfo = ConfigInfo()
            val root = JSONObject(jsonText)
            if (root.length() == 0) {
                return
            }
            val title = root.optJSONObject("title")
            val content = root.optJSONObject("content")
            val remove_button = root.optJSONObject("remove_button")
            var noCloseButton = false
            // The mere presence of a remove_button object makes the popup hidable, even when it
            // has no title.
            remove_button?.let {
                noCloseButton = true
                val remove_button_title = it.optJSONObject("title")
                remove_button_title?.let {
                    configInfo.removeButton = JsonTextHelper.getLocalizedText(it) ?: ""
                }
            }
            val close_button = root.optJSONObject("close_button")
            close_button?.apply {
                val close_button_title = optJSONObject("title")
                close_button_title?.let {
                    configInfo.closeButton = JsonTextHelper.getLocalizedText(close_button_title) ?: ""
                }
            }

            val redirect_button = root.optJSONObject("redirect_button")
            redirect_button?.let {
                val redirect_button_title = it.optJSONObject("title")
                redirect_button_title?.let {
                    configInfo.redirectButton = JsonTextHelper.getLocalizedText(it) ?: ""
                }
                // getString throws when "url" is absent, which drops the whole config.
                configInfo.url = it.getString("url")
            }
            configInfo.hidable = noCloseButton
            title?.let {
                configInfo.title = JsonTextHelper.getLocalizedText(it) ?: ""
            }
            content?.let {
                configInfo.content = JsonTextHelper.getLocalizedText(it) ?: ""
            }
            val policies: JSONArray? = root.optJSONArray("policies")

            // The elvis binds tighter than the comparison, so a null or empty array keeps
            // ConfigInfo's default policies.
            if (policies?.length() ?: 0 > 0) {
                configInfo.policies.clear()
                val size = policies!!.length()
                for (i in 0 until size) {
                    configInfo.policies.add(policies.getInt(i))
                }
                if (configInfo.policies.size > 1) {
                    // Ascending order lets the loop in showIfNeeded end on the largest policy day
                    // already reached.
                    configInfo.policies.sortWith(Comparator { o1, o2 -> o1.compareTo(o2) })
                }
            }
            configInfo.id = root.getString("id")
            pendingConfig = configInfo
        } catch (e: Exception) {
            IxtafenLog.logLibError("IxtafenUpdateDialog", "解析Json出错", e)
        }
    }

    private fun showIfNeeded(activity: Activity, configInfo: ConfigInfo) {
        if (configInfo.title.isBlank() ||
            configInfo.redirectButton.isBlank() ||
            configInfo.content.isBlank()
        ) {
            IxtafenLog.logLibInfo("IxtafenUpdateDialog", "标题、详情、按钮的文本不能为空")
            return
        }

        if (configInfo.hidable && (configInfo.closeButton.isBlank() ||
                configInfo.removeButton.isBlank())
        ) {
            IxtafenLog.logLibInfo("IxtafenUpdateDialog", "标题、详情、按钮的文本不能为空")
            return
        }

        // Forced popups are shown every time and only record today's day.
        if (!configInfo.hidable) {
            shared.putInt("esu_days_last_" + configInfo.id, EyewindSdk2.getDayCounter().getDay())
            showDialog(activity, configInfo)
            return
        }

        val configId = configInfo.id
        // 0 means the popup was never shown here; -1 is written by UpdateActivity when the user
        // checks the radio and cancels.
        val lastShowDay = shared.getInt("esu_days_last_" + configId, 0)
        if (lastShowDay < 0) {
            IxtafenLog.logLibInfo("IxtafenUpdateDialog", "上次已拒绝该弹窗再次显示:id=$configId")
            return
        }
        // First day
        val firstDay = shared.getInt("esu_days_base_" + configId, 0)
        var nextOpenDay = lastShowDay
        val nowDay = EyewindSdk2.getDayCounter().getDay() + 1
        // Days since the first display, which is 0 until a base day is stored.
        val nowBattleDay = if (firstDay == 0) 0 else nowDay - firstDay
        // Picks the largest policy not beyond nowBattleDay; if none is reached, nextOpenDay stays
        // lastShowDay.
        configInfo.policies.forEach {
            if (nowBattleDay >= it) {
                nextOpenDay = it
            }
        }

        // Example with policies [0,3,7] and a first show on nowDay 10: base is 10 and last is 0.
        // On day 12, battle day 2 gives 0 ≤ 0, so it is skipped. On day 13 it gives 3, so it is
        // shown and 3 is stored. From day 17 it gives 7 once, then nothing more.
        if (firstDay != 0 && nextOpenDay <= lastShowDay) {
            IxtafenLog.logLibInfo(
                "IxtafenUpdateDialog",
                "上次已显示过该弹窗，还未到下次可以显示的时间:id=$configId,firstDay=$firstDay,lastShowDay=$lastShowDay,nowDay=$nowDay"
            )
            return
        }
        showDialog(activity, configInfo)
        // The base day is written only once, so later battle days count from the first display.
        if (firstDay == 0) {
            shared.putInt("esu_days_base_" + configId, nowDay)
        }
        shared.putInt("esu_days_last_" + configId, nextOpenDay)
        IxtafenLog.logLibInfo(
            "IxtafenUpdateDialog",
            "显示弹窗id=$configId,firstDay=$firstDay,nowShowDay=$nextOpenDay,nowDay=$nowDay"
        )

    }


    private fun showDialog(activity: Activity, configInfo: ConfigInfo) {
        // The static flag stops a second UpdateActivity from stacking on top of an open one.
        if (UpdateActivity.isShown()) {
            IxtafenLog.logLibInfo("IxtafenUpdateDialog", "弹窗已展示")
            return
        }
        if (activity.isFinishing || activity.isDestroyed) {
            IxtafenLog.logLibInfo("IxtafenUpdateDialog", "activity已被finish，放弃展示弹窗")
            return
        }
        // Starting on the UI thread lets the callback paths call this from any thread.
        activity.runOnUiThread {
            startUpdateActivity(activity, configInfo)
        }
    }

    /**
     * 启动UpdateActivity。
     * @param activity 当前Activity
     * @param configInfo 传递给UpdateActivity的ConfigInfo对象
     */
    private fun startUpdateActivity(activity: Activity, configInfo: ConfigInfo) {
        val intent = Intent(activity, UpdateActivity::class.java)
        // UpdateActivity reads this back with getSerializableExtra under the same key.
        intent.putExtra("config", configInfo)
        activity.startActivity(intent)
    }

    /**
     * 销毁EyewindUpdate。
     * 发布destroy事件。
     */
    @JvmStatic
    fun destroy() {
        EventBus.post(Event("IxtafenUpdate", "destroy"))
    }

    /**
     * Exposed so UpdateActivity can write the -1 decline marker into the same store.
     */
    internal fun getShared(): Prefs.Store {
        return shared
    }
}
