/*
 * Keeps the signed-in user's session in the default MMKV store, with an auth string, a token and
 * Parcelable InfoBean and SubBean values, each under its own key. Getters return an empty string
 * or null when nothing is saved, and save methods return MMKV's write result.
 */
package com.pelmelio.helper

import com.pelmelio.mvp.response.InfoBean
import com.pelmelio.mvp.response.SubBean
import com.tencent.mmkv.MMKV

class UserHelper private constructor(private val mmkv: MMKV) {

    companion object {
        val instance: UserHelper by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            UserHelper(MMKV.defaultMMKV())
        }
    }

    fun getAuth() : String {
        return mmkv.decodeString("auth_data") ?: ""
    }

    fun getInfo() : InfoBean? {
        return mmkv.decodeParcelable("info", InfoBean::class.java)
    }

    fun getSub() : SubBean? {
        return mmkv.decodeParcelable("sub", SubBean::class.java)
    }

    fun getToken() : String {
        return mmkv.decodeString("token") ?: ""
    }

    /**
     * Removes auth, token and sub but keeps info, so getInfo still returns the last saved InfoBean
     * after logout.
     */
    fun logout() {
        mmkv.remove("auth_data")
        mmkv.remove("token")
        mmkv.remove("sub")
    }

    fun saveAuth(auth: String?) : Boolean {
        return mmkv.encode("auth_data", auth)
    }

    fun saveInfo(info: InfoBean?) : Boolean {
        return mmkv.encode("info", info)
    }

    fun saveSub(sub: SubBean?) : Boolean {
        return mmkv.encode("sub", sub)
    }

    fun saveToken(token: String?) : Boolean {
        return mmkv.encode("token", token)
    }
}
