/*
 * Helpers around the Clash service: they run a block against ClashManager or ProfileManager on the
 * IO dispatcher, and start or stop TunService.
 */
package com.pelmelio.utils

import android.content.Context
import android.content.Intent
import android.net.VpnService
import com.github.kr328.clash.service.ClashManager
import com.github.kr328.clash.service.ProfileManager
import com.github.kr328.clash.service.TunService
import com.github.kr328.clash.service.remote.IClashManager
import com.github.kr328.clash.service.remote.IProfileManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The block runs with the manager as its receiver, off the caller's thread, and its result is
 * returned to the suspended caller.
 */
suspend fun <T> withClash(block: suspend IClashManager.() -> T): T =
    withContext(Dispatchers.IO) { ClashManager.block() }

suspend fun <T> withProfile(block: suspend IProfileManager.() -> T): T =
    withContext(Dispatchers.IO) { ProfileManager.block() }

/**
 * Returns the VPN permission intent while it is not granted; otherwise starts the service and
 * returns null.
 */
fun startClashService(context: Context): Intent? {
    VpnService.prepare(context)?.let { return it }
    context.startService(Intent(context, TunService::class.java))
    return null
}

fun Context.stopClashService() {
    stopService(Intent(this, TunService::class.java))
}
