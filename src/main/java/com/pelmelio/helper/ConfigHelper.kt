/*
 * Stores app configuration in the default MMKV store under fixed keys: a first-start flag, the
 * last logged email and a Parcelable ControlBean whose apiUrl serves as the base URL. All reads
 * and writes go through one lazily created shared instance.
 */
package com.pelmelio.helper

import com.pelmelio.mvp.response.ControlBean
import com.tencent.mmkv.MMKV

class ConfigHelper private constructor(private val mmkv: MMKV) {

    companion object {
        val instance: ConfigHelper by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            ConfigHelper(MMKV.defaultMMKV())
        }
    }

    /**
     * getFirstStart reads true until this has written false under the same key.
     */
    fun firstStartDone() : Boolean {
        return mmkv.encode("first_start", false)
    }

    fun getBaseUrl() : String {
        return getControlData()?.apiUrl ?: ""
    }

    fun getControlData() : ControlBean? {
        return mmkv.decodeParcelable("CONTROL_DATA", ControlBean::class.java)
    }

    fun getFirstStart() : Boolean {
        return mmkv.decodeBool("first_start", true)
    }

    fun getLastLoggedEmail() : String {
        return mmkv.decodeString("last_logged_email") ?: ""
    }

    fun saveControlData(data: ControlBean?) : Boolean {
        return mmkv.encode("CONTROL_DATA", data)
    }

    fun saveLastLoggedEmail(s: String) : Boolean {
        return mmkv.encode("last_logged_email", s)
    }
}
