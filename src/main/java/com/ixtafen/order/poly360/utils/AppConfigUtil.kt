package com.ixtafen.order.poly360.utils

import com.cyvanix.framework.utils.SharedPreferencesHelper
import com.ixtafen.love.poly.cn.R
import com.ixtafen.order.poly360.model.enums.BgEnum

/**
 * The game's stored settings, each kept in the app's preferences under its own name. A setting is
 * read as value / value() (its own type), value<T>() / getValue<T>() (cast to T), and written
 * with value = x or value(x).
 */
object AppConfigUtil {

    /**
     * Every read and write goes straight to preferences, with no caching. The default's type
     * decides how the value is stored.
     */
    class Setting<T>(private val key: String, private val def: T) {
        /**
         * Java sees getStored and setStored. A plain getValue would clash on the JVM with the
         * generic getValue below.
         */
        @get:JvmName("getStored")
        @set:JvmName("setStored")
        var value: T
            get() = SharedPreferencesHelper.getAny(key, def)
            set(value) = SharedPreferencesHelper.setAny(key, value)

        fun value(): T = value

        /**
         * Renamed because value<R>() and value() would share one JVM signature. A wrong R fails
         * where the caller uses the result, not here.
         */
        @Suppress("UNCHECKED_CAST")
        @JvmName("valueAs")
        fun <R> value(): R = value as R

        fun value(value: T) {
            this.value = value
        }

        @Suppress("UNCHECKED_CAST")
        fun <R> getValue(): R = value as R
    }

    /**
     * Each key equals its field name. Renaming a key loses the values already stored.
     */
    @JvmField val SETTING_MUSIC_SWITCH = Setting("SETTING_MUSIC_SWITCH", true)
    @JvmField val SETTING_SOUND_SWITCH = Setting("SETTING_SOUND_SWITCH", true)
    @JvmField val SETTING_SHOCK_SWITCH = Setting("SETTING_SHOCK_SWITCH", true)
    /** Raw resource id of the chosen track; the first track until one is chosen. */
    @JvmField val SETTING_MUSIC_ID = Setting("SETTING_MUSIC_ID", R.raw.def)
    /** Name of the chosen BgEnum background. */
    @JvmField val SETTING_BG_NAME = Setting("SETTING_BG_NAME", BgEnum.values()[0].name)

    @JvmField val IS_VIP = Setting("IS_VIP", false)
    @JvmField val IS_REMOVE_AD = Setting("IS_REMOVE_AD", false)
    @JvmField val IS_LOCK_IMG = Setting("IS_LOCK_IMG", false)
    /** VIP's one-time star bonus is still to be granted. */
    @JvmField val BUY_VIP_SEND_STAR = Setting("BUY_VIP_SEND_STAR", true)
    @JvmField val IS_SALE_DIALOG_BUY = Setting("IS_SALE_DIALOG_BUY", false)
    @JvmField val IS_SALE_DIALOG_SHOW = Setting("IS_SALE_DIALOG_SHOW", true)

    /** Hints left. */
    @JvmField val Tools_Tip_Num = Setting("Tools_Tip_Num", 0)
    /** Stars earned by play; the balance is GAME_STAR_PLAY - GAME_STAR_USER. */
    @JvmField val GAME_STAR_PLAY = Setting("GAME_STAR_PLAY", 0)
    /** Stars spent. */
    @JvmField val GAME_STAR_USER = Setting("GAME_STAR_USER", 0)
    @JvmField val GAME_STAR_DOUBLE = Setting("GAME_STAR_DOUBLE", 0)
    @JvmField val GAME_COMPLETE_NUM = Setting("GAME_COMPLETE_NUM", 0)

    /** The tutorial is still to be shown (first run). */
    @JvmField val IS_Tutorial = Setting("IS_Tutorial", true)
    /** The in-game help tutorial (with its free hint) is still to be shown. */
    @JvmField val IS_HELP_TUTORIAL_SHOW = Setting("IS_HELP_TUTORIAL_SHOW", true)
    @JvmField val IS_SHOW_TIP = Setting("IS_SHOW_TIP", false)
    @JvmField val IS_FINISH_FIRST = Setting("IS_FINISH_FIRST", false)
    @JvmField val IS_SHOW_POLICY = Setting("IS_SHOW_POLICY", false)
    @JvmField val IS_NEW_USER = Setting("IS_NEW_USER", false)
    /** App version at the first level import. */
    @JvmField val IS_FIRST_VERSION = Setting("IS_FIRST_VERSION", "")
    /** Version of the level list last imported; 0 before the first import. */
    @JvmField val RES_VERSION = Setting("RES_VERSION", 0)

    @JvmField val SHOW_VIDEO_NUM = Setting("SHOW_VIDEO_NUM", 0)
    @JvmField val LAST_SHOW_FOLLOW_NUM = Setting("LAST_SHOW_FOLLOW_NUM", 0)

    /** JSON list of the player's nicknames, the latest last. */
    @JvmField val PK_ONLINE_ME_NAME_JSON = Setting("PK_ONLINE_ME_NAME_JSON", "[]")
    /** File path of the player's avatar; "" for none. */
    @JvmField val PK_ONLINE_ME_HEAD_PATH = Setting("PK_ONLINE_ME_HEAD_PATH", "")

    @JvmStatic
    fun isRemoveAd(): Boolean = IS_REMOVE_AD.value()
}
