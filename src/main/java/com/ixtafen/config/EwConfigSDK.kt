/*
 * Exposes remote configuration through process-wide objects: each RemoteSource constant owns a
 * listener registry and a data manager, and the top-level getters read from the source
 * LibraryAvailability returns at first use. A source answers from its AppConfigManager until
 * createImpInstance installs a SharedPrefsDataManager. That manager receives the same listener
 * registry, so listeners added before or after the call are kept. ValueSource records where a
 * value came from and whether it may be saved.
 */
package com.ixtafen.config

import android.app.Application
import com.ixtafen.config.core.AppConfigManager
import com.ixtafen.config.core.DataManager
import com.ixtafen.config.core.SharedPrefsDataManager
import app.config.ConfigValue
import app.listener.ConfigListener
import app.listener.ExtendedListener
import app.listener.ValueListener
import app.listeners.CallbackRegistry
import app.platform.LibraryAvailability

object EwConfigSDK {
    private val firebaseSource: RemoteSource = RemoteSource.FIREBASE

    @JvmStatic
    val umengSource: RemoteSource = RemoteSource.UMENG

    private val yifanSource: RemoteSource = RemoteSource.YIFAN

    private val sdkxSource: RemoteSource = RemoteSource.SDKX

    /**
     * Read once when the object initialises, so getValue and getBooleanValue keep using that
     * source.
     */
    private var currentSource = LibraryAvailability.getRemoteSource()

    @JvmStatic
    var config: ExtendedListener? = null
        private set

    @JvmStatic
    var manager: ValueListener? = null
        private set

    @JvmStatic
    fun getValue(key: String): ConfigValue {
        // Uses the enum's get operator, so the read goes to the selected source's current manager.
        return currentSource[key]
    }

    @JvmStatic
    fun getBooleanValue(key: String, def: Boolean): Boolean {
        return currentSource.getBooleanValue(key, def)
    }

    /**
     * value is a numeric code for each origin. saveAble is false only for CONDITION, FORCE_ADB and
     * FORCE_DEBUG.
     */
    enum class ValueSource(val value: Int, val saveAble: Boolean) {
        STATIC(0, true),
        STATIC_FOR_USE(1, true),
        LOCAL_CONFIG(2, true),
        LOCAL_SAVED(3, true),
        REMOTE(4, true),
        CONDITION(5, false),
        FORCE_APP(6, true),
        FORCE_REMOTE(7, true),
        FORCE_ADB(8, false),
        FORCE_DEBUG(9, false)
    }

    enum class RemoteSource(val source: Int) {
        FIREBASE(1),

        UMENG(2),

        YIFAN(3),

        SDKX(4);

        /**
         * Enum constants are singletons, so this registry, imp and defaultImp are shared by every
         * caller of the same source.
         */
        private val paramLoadedListeners: CallbackRegistry<ConfigListener> = CallbackRegistry<ConfigListener>()
        private var imp: DataManager? = null
        /**
         * Built eagerly for each of the four constants with its own source number, and returned by
         * getProxy whenever imp is null.
         */
        private val defaultImp: AppConfigManager = AppConfigManager(source)

        /**
         * Add an event listener that is invoked when the parameters are loaded.
         */
        fun addOnParamsLoadedListener(listener: ConfigListener) {
            paramLoadedListeners.register(listener)
        }

        fun createImpInstance(application: Application) {
            // Calling this again replaces the previous manager but passes the same listener
            // registry.
            imp = SharedPrefsDataManager(application, this, paramLoadedListeners)
        }

        operator fun get(key: String): ConfigValue {
            return getProxy().loadValue(key, "")
        }

        fun getBooleanValue(key: String, defaultValue: Boolean = false): Boolean {
            return getProxy().getBooleanValue(key, defaultValue)
        }

        fun getDoubleValue(key: String, defaultValue: Double = 0.0): Double {
            return getProxy().getDoubleValue(key, defaultValue)
        }

        fun getFloatValue(key: String, defaultValue: Float = 0.0f): Float {
            return getProxy().getFloatValue(key, defaultValue)
        }

        fun getIntValue(key: String, defaultValue: Int = 0): Int {
            return getProxy().getIntValue(key, defaultValue)
        }

        fun getLongValue(key: String, defaultValue: Long = 0L): Long {
            return getProxy().getLongValue(key, defaultValue)
        }

        /**
         * Obtain the parameter fetched online for key. Returns null if the value did not come from the remote source.
         */
        fun getOnlineParam(key: String): String? {
            val configValue = get(key)
            // A value from any other ValueSource, including saved or forced ones, gives null even
            // when a string exists.
            return if (configValue.source == ValueSource.REMOTE) configValue.string
            else null
        }

        internal fun getProxy(): DataManager {
            return imp ?: defaultImp
        }

        fun getStringValue(key: String, defaultValue: String = ""): String {
            return getProxy().getStringValue(key, defaultValue)
        }

        /**
         * True only when the active manager's platformId equals this constant's number; for
         * example, UMENG needs platformId 2.
         */
        val isSupport: Boolean
            /**
             * Is support current remote param platform?
             * @return  True if support.
             */
            get() = getProxy().platformId == source

        /**
         * Returns the current state of loading
         */
        fun loadState(): Int {
            return getProxy().getPlatformVersion()
        }

        /**
         * Remove an event listener, the listener will not be triggered when the parameter is loaded.
         */
        fun removeOnParamsLoadedListener(listener: ConfigListener) {
            paramLoadedListeners.unregister(listener)
        }

        /**
         * Setting the value of local parameter with key
         */
        operator fun set(key: String, value: String) {
            // Before createImpInstance, this writes to the shared defaultImp rather than a
            // SharedPrefsDataManager.
            getProxy().saveValue(key, value)
        }
    }
}
