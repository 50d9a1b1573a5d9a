// Stand-in for Tencent's MMKV (its native library cannot load on the JVM): a key-value store kept
// in SharedPreferences, objects stored as JSON. Only the members the app calls.
package com.tencent.mmkv

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson

class MMKV private constructor() {

    /**
     * Read on each call, so a store follows the context of the latest initialize.
     */
    private val prefs: SharedPreferences
        get() = context!!.getSharedPreferences("mmkv.default", Context.MODE_PRIVATE)

    companion object {
        private var context: Context? = null
        private val gson = Gson()

        fun initialize(context: Context): String {
            this.context = context.applicationContext
            return context.filesDir.path + "/mmkv"
        }

        fun defaultMMKV(): MMKV = MMKV()
    }

    fun encode(key: String, value: Boolean): Boolean = prefs.edit().putBoolean(key, value).commit()

    fun encode(key: String, value: String?): Boolean = prefs.edit().putString(key, value).commit()

    fun encode(key: String, value: Any?): Boolean = encode(key, value?.let { gson.toJson(it) })

    fun decodeBool(key: String, defaultValue: Boolean): Boolean = prefs.getBoolean(key, defaultValue)

    fun decodeString(key: String): String? = prefs.getString(key, null)

    fun <T> decodeParcelable(key: String, tClass: Class<T>): T? = decodeString(key)?.let { gson.fromJson(it, tClass) }

    fun remove(key: String) {
        prefs.edit().remove(key).commit()
    }
}
