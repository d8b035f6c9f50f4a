/*
 * Resolves a configuration value without any locally saved layer: a debug override first, then the
 * platform's non-blank value, else the caller's default marked STATIC. The chosen value is flagged
 * and given the FORCE_APP source while the SDK manager and config listeners see it. It is then
 * logged, reported to the platform with force set, and passed to the debugger.
 */
package com.ixtafen.config.core

import com.ixtafen.config.EwConfigSDK
import com.ixtafen.config.debugger.Debugger
import app.config.ConfigValue
import app.config.StringConfigValue
import app.log.LogManager

internal class AppConfigManager(platformType: Int) : DataManager(platformType) {

    override fun loadValue(key: String, defValue: String): ConfigValue {
        // A blank platform string counts as missing, so an empty remote value falls through to the
        // default.
        val configValue = findOverride(key)
            ?: getPlatform().findValue(key)?.takeIf { it.string.isNotBlank() }
            ?: StringConfigValue(EwConfigSDK.ValueSource.STATIC, defValue)
        configValue.setFlagged(true)
        configValue.setValueSource(EwConfigSDK.ValueSource.FORCE_APP)
        EwConfigSDK.manager?.onValue(key, configValue)
        EwConfigSDK.config?.onReceive(key, configValue)
        configValue.setFlagged(false)
        val logger = LogManager.ifReady()
        logger?.info("$key=${configValue.string}", when (configValue.source) {
            EwConfigSDK.ValueSource.STATIC -> "来源(Def):默认值"
            EwConfigSDK.ValueSource.STATIC_FOR_USE -> "来源(Def):默认使用值"
            EwConfigSDK.ValueSource.LOCAL_CONFIG -> "来源(Def):本地配置"
            EwConfigSDK.ValueSource.LOCAL_SAVED -> "来源(Def):本地记录"
            EwConfigSDK.ValueSource.REMOTE -> "来源(Def):服务器(${getPlatform().platformName})"
            EwConfigSDK.ValueSource.CONDITION -> "来源(Def):服务器条件匹配(${getPlatform().platformName})"
            EwConfigSDK.ValueSource.FORCE_ADB -> "来源(Def):adb命令设置"
            EwConfigSDK.ValueSource.FORCE_APP -> "来源(Def):应用限制"
            EwConfigSDK.ValueSource.FORCE_REMOTE -> "来源(Def):服务器限制(${getPlatform().platformName})"
            EwConfigSDK.ValueSource.FORCE_DEBUG -> "来源(Def):控制台限制"
        })
        // force is always true here, unlike SharedPrefsDataManager, which forces only when nothing
        // was saved for the key.
        getPlatform().onValueChanged(key, configValue, force = true)
        Debugger.logValue(key, configValue)
        return configValue
    }
}
