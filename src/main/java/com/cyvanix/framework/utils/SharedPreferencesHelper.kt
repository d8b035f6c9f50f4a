/*
 * Keeps key-value settings in one private preferences file named "app", behind an in-memory map.
 * Each read checks the map first and, on a miss, loads the value from the file and stores it in
 * the map. Each write updates the map at once and queues a commit on a single background thread.
 * init must run before any read or write. The typed getValue/setValue overloads and getAny/setAny
 * share the same map and keys, so a key should keep one type.
 */
package com.cyvanix.framework.utils

import android.content.Context
import android.content.SharedPreferences
import java.util.concurrent.Executors

object SharedPreferencesHelper {
    /**
     * Assigned only by init; reading it earlier throws UninitializedPropertyAccessException from
     * the lateinit check.
     */
    lateinit var shared: SharedPreferences
    /**
     * A single thread runs writes, so they reach disk in the order they were queued, while the
     * cache already holds the latest value.
     */
    private val threadPool = Executors.newSingleThreadExecutor()
    /**
     * Holds the last value read or written for each key; null is never stored, so a missing entry
     * means the file must be read.
     */
    private val cacheMap = mutableMapOf<String, Any?>()

    @JvmStatic
    fun init(context: Context){
        shared = context.getSharedPreferences("app", Context.MODE_PRIVATE)
    }

    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun <T> getAny(key: String, def: T): T {
        var result = getCacheValue(key)
        if(result == null){
            // a null default is read as a string; unsupported types yield null
            result = when (def) {
                null, is String -> {
                    shared.getString(key, def as String?)
                }
                is Float -> {
                    shared.getFloat(key, def)
                }
                is Long -> {
                    shared.getLong(key, def)
                }
                is Int -> {
                    shared.getInt(key, def)
                }
                is Boolean -> {
                    shared.getBoolean(key, def)
                }
                else -> {
                    null
                }
            }
            // The value read is cached even when it is only the default, so later calls for the
            // same key return it whatever default they pass; e.g. getAny("k", 5) on an absent key
            // caches 5, and getAny("k", 9) then returns 5.
            setCacheValue(key, result)
        }
        // T is erased, so this cast checks nothing here; a mismatched type fails only where the
        // caller uses the result.
        return result as T
    }

    private fun runThreadPool(runnable: Runnable){
        threadPool.execute(runnable)
    }

    /**
     * Removing on null makes the next read go back to the file instead of caching a null.
     */
    private fun setCacheValue(key: String, value: Any?){
        if(value != null){
            cacheMap[key] = value
        }else{
            cacheMap.remove(key)
        }
    }

    private fun getCacheValue(key: String): Any?{
        return cacheMap[key]
    }

    @JvmStatic
    fun setAny(key: String, value: Any?){
        // The cache is updated before the write is queued, so a read right after a write sees the
        // new value even if the commit has not run yet.
        setCacheValue(key, value)
        runThreadPool(Runnable {
            val edit = shared.edit()
            // A value of any type other than the five handled here gets no put, so it stays only
            // in the cache.
            when (value) {
                null, is String -> {
                    // Putting a null string makes the editor remove the key.
                    edit.putString(key, value as String?)
                }
                is Float -> {
                    edit.putFloat(key, value)
                }
                is Long -> {
                    edit.putLong(key, value)
                }
                is Int -> {
                    edit.putInt(key, value)
                }
                is Boolean -> {
                    edit.putBoolean(key, value)
                }
            }
            // commit writes synchronously, but only the worker thread waits for it, not the
            // caller.
            edit.commit()
        })
    }

    @JvmStatic
    fun getValue(key: String, def: String?): String? {
        var result = getCacheValue(key)
        if(result == null){
            result = shared.getString(key, def)
            setCacheValue(key, result)
        }
        // If setAny cached another type under this key, this cast throws ClassCastException.
        return result as String?
    }

    @JvmStatic
    fun setValue(key: String, value: String?){
        setCacheValue(key, value)
        runThreadPool(Runnable {
            val edit = shared.edit()
            edit.putString(key, value)
            edit.commit()
        })
    }

    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun getValue(key: String, def: MutableSet<String>): MutableSet<String> {
        var result = getCacheValue(key)
        if(result == null){
            result = shared.getStringSet(key, def)
            setCacheValue(key, result)
        }
        return result as MutableSet<String>
    }

    @JvmStatic
    fun setValue(key: String, value: MutableSet<String>?){
        // A null set drops the cache entry, and the queued put with null removes the key from the
        // file.
        setCacheValue(key, value)
        runThreadPool(Runnable {
            val edit = shared.edit()
            edit.putStringSet(key, value)
            edit.commit()
        })
    }

    @JvmStatic
    fun getValue(key: String, def: Float): Float {
        var result = getCacheValue(key)
        if(result == null){
            result = shared.getFloat(key, def)
            setCacheValue(key, result)
        }
        return result as Float
    }

    @JvmStatic
    fun setValue(key: String, value: Float){
        setCacheValue(key, value)
        runThreadPool(Runnable {
            val edit = shared.edit()
            edit.putFloat(key, value)
            edit.commit()
        })
    }

    @JvmStatic
    fun getValue(key: String, def: Long): Long {
        var result = getCacheValue(key)
        if(result == null){
            result = shared.getLong(key, def)
            setCacheValue(key, result)
        }
        return result as Long
    }

    @JvmStatic
    fun setValue(key: String, value: Long){
        setCacheValue(key, value)
        runThreadPool(Runnable {
            val edit = shared.edit()
            edit.putLong(key, value)
            edit.commit()
        })
    }

    @JvmStatic
    fun getValue(key: String, def: Int): Int {
        var result = getCacheValue(key)
        if(result == null){
            result = shared.getInt(key, def)
            setCacheValue(key, result)
        }
        return result as Int
    }

    @JvmStatic
    fun setValue(key: String, value: Int){
        setCacheValue(key, value)
        runThreadPool(Runnable {
            val edit = shared.edit()
            edit.putInt(key, value)
            edit.commit()
        })
    }

    @JvmStatic
    fun getValue(key: String, def: Boolean): Boolean {
        var result = getCacheValue(key)
        if(result == null){
            result = shared.getBoolean(key, def)
            setCacheValue(key, result)
        }
        return result as Boolean
    }

    @JvmStatic
    fun setValue(key: String, value: Boolean){
        setCacheValue(key, value)
        runThreadPool(Runnable {
            val edit = shared.edit()
            edit.putBoolean(key, value)
            edit.commit()
        })
    }
}
