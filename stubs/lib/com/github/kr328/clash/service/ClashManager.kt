// Stand-in for the proxy engine's (Clash for Android) clash manager: the proxies, groups and mode of
// the loaded config; a health check measures each node's TCP connect time.
package com.github.kr328.clash.service

import com.github.kr328.clash.core.model.ConfigurationOverride
import com.github.kr328.clash.core.model.Proxy
import com.github.kr328.clash.core.model.ProxyGroup
import com.github.kr328.clash.core.model.ProxySort
import com.github.kr328.clash.core.model.TunnelState
import com.github.kr328.clash.service.remote.IClashManager
import java.net.InetSocketAddress
import java.net.Socket
import java.util.concurrent.ConcurrentHashMap

object ClashManager : IClashManager {

    private class Node(val type: Proxy.Type, val server: String?, val port: Int)

    private class Group(val name: String, val type: Proxy.Type, val members: List<String>) {
        var selected = members.firstOrNull() ?: ""
    }

    private val builtins = mapOf("DIRECT" to Node(Proxy.Type.Direct, null, 0), "REJECT" to Node(Proxy.Type.Reject, null, 0))
    private val types = mapOf(
        "ss" to Proxy.Type.Shadowsocks, "vmess" to Proxy.Type.Vmess, "trojan" to Proxy.Type.Trojan,
        "socks5" to Proxy.Type.Socks5, "http" to Proxy.Type.Http, "select" to Proxy.Type.Selector,
        "url-test" to Proxy.Type.URLTest, "fallback" to Proxy.Type.Fallback, "load-balance" to Proxy.Type.LoadBalance
    )
    private var nodes = builtins
    private var groups = LinkedHashMap<String, Group>()
    private val delays = ConcurrentHashMap<String, Int>()
    private var mode = TunnelState.Mode.Rule
    private var override = ConfigurationOverride()

    /**
     * Loads a parsed config; null empties the engine, as when the service stops.
     */
    @Suppress("UNCHECKED_CAST")
    fun load(config: Map<String, Any?>?) {
        val proxies = (config?.get("proxies") as? List<Map<String, Any?>>).orEmpty()
        nodes = builtins + proxies.associate {
            it["name"].toString() to Node(types[it["type"]] ?: Proxy.Type.Unknown, it["server"]?.toString(), (it["port"] as? Int) ?: 0)
        }
        groups = LinkedHashMap()
        (config?.get("proxy-groups") as? List<Map<String, Any?>>).orEmpty().forEach {
            val name = it["name"].toString()
            groups[name] = Group(name, types[it["type"]] ?: Proxy.Type.Unknown, (it["proxies"] as? List<*>).orEmpty().map { p -> p.toString() })
        }
        mode = TunnelState.Mode.values().firstOrNull { it.name.equals(config?.get("mode")?.toString(), true) } ?: TunnelState.Mode.Rule
        override = ConfigurationOverride()
        delays.clear()
    }

    override suspend fun queryTunnelState() = TunnelState(override.mode ?: mode)

    override suspend fun queryOverride() = ConfigurationOverride().also { it.mode = override.mode }

    override suspend fun patchOverride(configuration: ConfigurationOverride) {
        override = configuration
    }

    override suspend fun queryProxyGroupNames(excludeNotSelectable: Boolean) =
        groups.values.filter { !excludeNotSelectable || it.type == Proxy.Type.Selector }.map { it.name }

    override suspend fun queryProxyGroup(name: String, proxySort: ProxySort): ProxyGroup {
        val group = groups[name] ?: return ProxyGroup(Proxy.Type.Unknown, emptyList(), "")
        val proxies = group.members.map { Proxy(it, groups[it]?.type ?: nodes[it]?.type ?: Proxy.Type.Unknown, delayOf(it)) }
        return ProxyGroup(group.type, proxies, now(group))
    }

    override suspend fun patchSelector(group: String, name: String): Boolean {
        val g = groups[group] ?: return false
        if (g.type != Proxy.Type.Selector || name !in g.members) return false
        g.selected = name
        return true
    }

    /**
     * Runs the checks on the caller, one member after another with a 3000 ms timeout, and a failed
     * connect forgets that member's time. In the library the engine does the check, timing an HTTP
     * request to a test URL through each proxy.
     */
    override suspend fun healthCheck(group: String) {
        groups[group]?.members?.forEach { member ->
            if (groups.containsKey(member)) return@forEach healthCheck(member)
            val node = nodes[member] ?: return@forEach
            if (node.server == null) return@forEach
            try {
                Socket().use {
                    val start = System.nanoTime()
                    it.connect(InetSocketAddress(node.server, node.port), 3000)
                    delays[member] = ((System.nanoTime() - start) / 1_000_000).toInt()
                }
            } catch (e: Exception) {
                delays.remove(member)
            }
        }
    }

    /**
     * A url-test group uses its fastest measured member; other groups their selected one.
     */
    private fun now(group: Group): String =
        if (group.type == Proxy.Type.URLTest) group.members.filter { delayOf(it) >= 0 }.minByOrNull { delayOf(it) } ?: group.selected
        else group.selected

    private fun delayOf(name: String): Int = groups[name]?.let { delayOf(now(it)) } ?: delays[name] ?: -1
}
