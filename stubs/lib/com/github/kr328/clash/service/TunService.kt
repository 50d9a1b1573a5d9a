// Stand-in for the proxy engine's (Clash for Android) VPN service: starting it loads the active
// profile into the engine and sends the started broadcast; stopping it empties the engine and sends
// the stopped one. No tunnel device is opened.
package com.github.kr328.clash.service

import android.content.Intent
import android.net.VpnService
import com.github.kr328.clash.common.constants.Intents
import com.github.kr328.clash.common.constants.Permissions

class TunService : VpnService() {

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        ClashManager.load(ProfileManager.activeConfig())
        send(Intents.ACTION_CLASH_STARTED)
        send(Intents.ACTION_PROFILE_LOADED)
        return START_STICKY
    }

    override fun onDestroy() {
        ClashManager.load(null)
        send(Intents.ACTION_CLASH_STOPPED)
        super.onDestroy()
    }

    private fun send(action: String) =
        sendBroadcast(Intent(action).setPackage(packageName), Permissions.RECEIVE_SELF_BROADCASTS)
}
