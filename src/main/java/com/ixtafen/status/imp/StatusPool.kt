/*
 * Typed access over an abstract raw key-value store: each getter checks the key, then casts the
 * raw value, giving null when it is absent or of another type. Setters compare against the
 * matching typed getter and, on a change, announce it through EwTriggerSDK before putRawValue
 * stores the new value.
 */
package com.ixtafen.status.imp

import com.ixtafen.status.EwTriggerSDK

import util.KeyChecker

abstract class StatusPool {
    abstract fun getRawValue(key: String): Any?
    abstract fun <T : Any> putRawValue(key: String, value: T)

    fun getFloat(key: String): Float? {
        KeyChecker.check(key)
        return (getRawValue(key) as? Float)
    }

    fun getInt(key: String): Int? {
        KeyChecker.check(key)
        return (getRawValue(key) as? Int)
    }

    fun getLong(key: String): Long? {
        KeyChecker.check(key)
        return (getRawValue(key) as? Long)
    }

    fun getString(key: String): String? {
        KeyChecker.check(key)
        return (getRawValue(key) as? String)
    }

    fun getBoolean(key: String): Boolean? {
        KeyChecker.check(key)
        return (getRawValue(key) as? Boolean)
    }


    // Stores the value and notifies listeners only when it differs from the current one
    private fun <T : Any> setIfChanged(key: String, value: T, getter: (key: String) -> T?) {
        val oldValue = getter(key)
        // A value stored under another type reads as null, so setInt("k", 1) after setString("k",
        // "1") counts as a change with a null old value.
        if (value != oldValue) {
            EwTriggerSDK.triggerStatusChange(key, value, oldValue, this)
            putRawValue(key, value)
        }
    }

    fun setFloat(key: String, value: Float) {
        setIfChanged(key, value, ::getFloat)
    }

    fun setInt(key: String, value: Int) {
        setIfChanged(key, value, ::getInt)
    }

    fun setLong(key: String, value: Long) {
        setIfChanged(key, value, ::getLong)
    }

    fun setString(key: String, value: String) {
        setIfChanged(key, value, ::getString)
    }

    fun setBoolean(key: String, value: Boolean) {
        setIfChanged(key, value, ::getBoolean)
    }

}
