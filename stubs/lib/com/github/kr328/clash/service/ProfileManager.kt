// Stand-in for the proxy engine's (Clash for Android) profile manager: profiles kept in memory; a
// commit downloads the profile's URL and parses it as a Clash YAML config.
package com.github.kr328.clash.service

import com.github.kr328.clash.core.model.FetchStatus
import com.github.kr328.clash.service.model.Profile
import com.github.kr328.clash.service.remote.IFetchObserver
import com.github.kr328.clash.service.remote.IProfileManager
import java.io.IOException
import java.util.UUID
import okhttp3.OkHttpClient
import okhttp3.Request
import org.yaml.snakeyaml.Yaml

object ProfileManager : IProfileManager {

    private val profiles = LinkedHashMap<UUID, Profile>()
    private val configs = HashMap<UUID, Map<String, Any?>>()
    private var active: UUID? = null
    private val client = OkHttpClient()

    override suspend fun create(type: Profile.Type, name: String, source: String): UUID {
        val uuid = UUID.randomUUID()
        profiles[uuid] = Profile(uuid, name, type, source, 0, false)
        return uuid
    }

    override suspend fun patch(uuid: UUID, name: String, source: String, interval: Long) {
        profiles[uuid] = profiles.getValue(uuid).copy(name = name, source = source, interval = interval)
    }

    override suspend fun update(uuid: UUID) = commit(uuid, null)

    override suspend fun commit(uuid: UUID, callback: IFetchObserver?) {
        val profile = profiles.getValue(uuid)
        callback?.updateStatus(FetchStatus(FetchStatus.Action.FetchConfiguration, listOf(profile.name), 0, 2))
        val text = client.newCall(Request.Builder().url(profile.source).build()).execute().use {
            if (!it.isSuccessful) throw IOException("HTTP ${it.code}")
            it.body!!.string()
        }
        callback?.updateStatus(FetchStatus(FetchStatus.Action.Verifying, listOf(profile.name), 1, 2))
        val config = Yaml().load<Map<String, Any?>>(text)
        // Here only a missing proxies list fails the commit. In the library the engine fetches and
        // validates the whole config.
        if (config["proxies"] !is List<*>) throw IOException("配置中没有节点")
        configs[uuid] = config
        profiles[uuid] = profile.copy(imported = true)
    }

    override suspend fun delete(uuid: UUID) {
        profiles.remove(uuid)
        configs.remove(uuid)
        if (active == uuid) active = null
    }

    override suspend fun queryAll(): List<Profile> = profiles.values.toList()

    override suspend fun queryActive(): Profile? = active?.let { profiles[it] }

    override suspend fun setActive(profile: Profile) {
        active = profile.uuid
    }

    fun activeConfig(): Map<String, Any?>? = active?.let { configs[it] }
}
