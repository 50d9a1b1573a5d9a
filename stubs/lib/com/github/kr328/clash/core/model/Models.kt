// Stand-in for the proxy engine's (Clash for Android) models: only the members the app calls.
package com.github.kr328.clash.core.model

data class Proxy(val name: String, val type: Type, val delay: Int) {
    enum class Type(val group: Boolean) {
        Direct(false), Reject(false), Shadowsocks(false), Vmess(false), Trojan(false), Socks5(false), Http(false),
        Selector(true), URLTest(true), Fallback(true), LoadBalance(true), Unknown(false)
    }
}

data class ProxyGroup(val type: Proxy.Type, val proxies: List<Proxy>, val now: String)

/**
 * This stub has only Default, while the library's ProxySort also has Title and Delay.
 */
enum class ProxySort { Default }

data class TunnelState(val mode: Mode) {
    enum class Mode { Direct, Global, Rule, Script }
}

data class FetchStatus(val action: Action, val args: List<String>, val progress: Int, val max: Int) {
    enum class Action { FetchConfiguration, Verifying }
}

class ConfigurationOverride {
    var mode: TunnelState.Mode? = null
}
