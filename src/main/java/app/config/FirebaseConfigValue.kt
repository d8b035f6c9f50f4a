/*
 * Adapts a Firebase Remote Config value to the FallbackConfigValue read methods, converting each
 * type through the wrapped value's own accessors.
 */
package app.config

import com.ixtafen.config.EwConfigSDK
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue

internal class FirebaseConfigValue(private val proxy: FirebaseRemoteConfigValue) :
    FallbackConfigValue() {
    override fun readBoolean(): Boolean {
        return proxy.asBoolean()
    }

    override fun readDouble(): Double {
        return proxy.asDouble()
    }

    /**
     * The value has no float accessor, so the double is narrowed and any precision beyond float is
     * lost.
     */
    override fun readFloat(): Float {
        return proxy.asDouble().toFloat()
    }

    /**
     * toInt keeps only the low 32 bits, so a long of 4294967297 (2^32 + 1) reads as 1.
     */
    override fun readInt(): Int {
        return proxy.asLong().toInt()
    }

    override fun readLong(): Long {
        return proxy.asLong()
    }

    override fun readString(): String {
        return proxy.asString()
    }

    override fun readSource(): EwConfigSDK.ValueSource {
        // Firebase's integer source codes map onto the SDK enum, and any unrecognised code is
        // treated like DEFAULT, as LOCAL_SAVED.
        return when (proxy.source) {
            FirebaseRemoteConfig.VALUE_SOURCE_DEFAULT -> EwConfigSDK.ValueSource.LOCAL_SAVED
            FirebaseRemoteConfig.VALUE_SOURCE_REMOTE -> EwConfigSDK.ValueSource.REMOTE
            FirebaseRemoteConfig.VALUE_SOURCE_STATIC -> EwConfigSDK.ValueSource.STATIC
            else -> EwConfigSDK.ValueSource.LOCAL_SAVED
        }
    }
}
