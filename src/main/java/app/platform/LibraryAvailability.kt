/*
 * Detects once, when the object is first used, which optional SDKs are on the classpath, and
 * stores each result as a read-only flag. getRemoteSource then picks a backend from those flags in
 * a fixed order: Firebase, then the isUmengAvailable backend, then the isYifanAvailable one.
 */
package app.platform

import com.ixtafen.config.EwConfigSDK
import com.ixtafen.debugger.DebuggerDataManager
import com.ixtafen.sdkx.sdkX
import com.fineboost.sdk.cconfig.RemoteConfigSettings
import com.fineboost.sdk.cconfig.YFRemoteConfig
import com.fineboost.sdk.cconfig.listener.ConfigStatusChangedListener
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue

internal object LibraryAvailability {
    val isFirebaseAvailable: Boolean
    val isUmengAvailable: Boolean
    val isYifanAvailable: Boolean
    val isSdkxAvailable: Boolean
    val isFallbackEnabled: Boolean
    val isDebuggerAvailable: Boolean

    // Each optional SDK is probed by touching its classes; a missing library throws
    init {
        // Referencing class literals forces the classes to load, so a library missing at runtime
        // raises NoClassDefFoundError. That is an Error, not an Exception, so it is caught as
        // Throwable.
        isFirebaseAvailable = try {
            FirebaseRemoteConfig::class.java
            FirebaseRemoteConfigSettings::class.java
            FirebaseRemoteConfigValue::class.java
            true
        } catch (e: Throwable) {
            false
        }

        // Set without any probe, as isFallbackEnabled is.
        isUmengAvailable = true

        isYifanAvailable = try {
            RemoteConfigSettings::class.java
            YFRemoteConfig::class.java
            ConfigStatusChangedListener::class.java
            true
        } catch (e: Throwable) {
            false
        }

        isSdkxAvailable = try {
            sdkX.javaClass
            true
        } catch (e: Throwable) {
            false
        }

        isFallbackEnabled = true

        isDebuggerAvailable = try {
            DebuggerDataManager::class.java
            true
        } catch (e: Throwable) {
            false
        }
    }

    fun getRemoteSource(): EwConfigSDK.RemoteSource {
        if (isFirebaseAvailable) {
            return EwConfigSDK.RemoteSource.FIREBASE
        }
        // isUmengAvailable is always true, so when Firebase is absent this returns UMENG.
        if (isUmengAvailable) {
            return EwConfigSDK.RemoteSource.UMENG
        }
        if (isYifanAvailable) {
            return EwConfigSDK.RemoteSource.YIFAN
        }
        return EwConfigSDK.RemoteSource.FIREBASE
    }
}
