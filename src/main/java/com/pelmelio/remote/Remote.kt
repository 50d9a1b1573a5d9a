/*
 * Tracks whether the Clash service is running by listening for its started and stopped broadcasts.
 * App registers the one shared receiver at startup. clashRunning can be read anywhere, but only
 * this receiver changes it.
 */
package com.pelmelio.remote

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.github.kr328.clash.common.constants.Intents
import com.github.kr328.clash.common.constants.Permissions

object Remote {

    val broadcasts = Broadcasts()

    /**
     * Keeps the service state from its started and stopped broadcasts.
     */
    class Broadcasts : BroadcastReceiver() {

        // Starts false and changes only when a broadcast arrives after registration, so a service
        // that was already running before registration reads as stopped.
        var clashRunning = false
            private set

        fun register(context: Context) {
            val filter = IntentFilter().apply {
                addAction(Intents.ACTION_CLASH_STARTED)
                addAction(Intents.ACTION_CLASH_STOPPED)
            }
            // Only senders holding RECEIVE_SELF_BROADCASTS can deliver to this receiver.
            context.registerReceiver(this, filter, Permissions.RECEIVE_SELF_BROADCASTS, null)
        }

        override fun onReceive(context: Context?, intent: Intent?) {
            // A null intent or any other action leaves the state unchanged.
            when (intent?.action) {
                Intents.ACTION_CLASH_STARTED -> clashRunning = true
                Intents.ACTION_CLASH_STOPPED -> clashRunning = false
            }
        }
    }
}
