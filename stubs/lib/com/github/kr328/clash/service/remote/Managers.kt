// Stand-in for the proxy engine's (Clash for Android) manager interfaces: only the members the app
// calls.
package com.github.kr328.clash.service.remote

import com.github.kr328.clash.core.model.ConfigurationOverride
import com.github.kr328.clash.core.model.FetchStatus
import com.github.kr328.clash.core.model.ProxyGroup
import com.github.kr328.clash.core.model.ProxySort
import com.github.kr328.clash.core.model.TunnelState
import com.github.kr328.clash.service.model.Profile
import java.util.UUID

/**
 * Declares suspend interfaces for creating, fetching, activating and deleting profiles and for
 * querying or changing engine proxy state, plus a callback for fetch status.
 */
fun interface IFetchObserver {
    fun updateStatus(status: FetchStatus)
}

interface IProfileManager {
    suspend fun create(type: Profile.Type, name: String, source: String = ""): UUID
    suspend fun patch(uuid: UUID, name: String, source: String, interval: Long)
    suspend fun update(uuid: UUID)
    suspend fun commit(uuid: UUID, callback: IFetchObserver?)
    suspend fun delete(uuid: UUID)
    suspend fun queryAll(): List<Profile>
    suspend fun queryActive(): Profile?
    suspend fun setActive(profile: Profile)
}

interface IClashManager {
    suspend fun queryTunnelState(): TunnelState
    suspend fun queryOverride(): ConfigurationOverride
    suspend fun patchOverride(configuration: ConfigurationOverride)
    suspend fun queryProxyGroupNames(excludeNotSelectable: Boolean): List<String>
    suspend fun queryProxyGroup(name: String, proxySort: ProxySort): ProxyGroup
    suspend fun patchSelector(group: String, name: String): Boolean
    suspend fun healthCheck(group: String)
}
