/*
 * Sets the global App.instance before initializing MMKV storage and registering the service-state
 * receiver, so helpers that read App.instance work from process start.
 */
package com.pelmelio.app

import android.app.Application
import com.pelmelio.remote.Remote
import com.tencent.mmkv.MMKV
import dagger.hilt.android.HiltAndroidApp

@HiltAndroidApp(Application::class)
class App : Hilt_App() {

    companion object {
        lateinit var instance: App
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
        MMKV.initialize(this)
        Remote.broadcasts.register(this)
    }
}
