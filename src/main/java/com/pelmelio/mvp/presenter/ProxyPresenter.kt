/*
 * Loads the first proxy group from the Clash engine and turns its proxies into list models for the
 * view, with the active proxy marked. The view can also switch proxies or run a delay test in that
 * group. proxyList stores the group name in currentGname, which select and speedTest read. Until a
 * load has found a group, those two calls send nothing to the engine. Both then reload the list so
 * the view shows the engine's new state.
 */
package com.pelmelio.mvp.presenter

import com.github.kr328.clash.core.model.Proxy
import com.github.kr328.clash.core.model.ProxySort
import com.pelmelio.mvp.contract.ProxyContract
import com.pelmelio.mvp.model.ProxyModel
import com.pelmelio.utils.withClash
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ProxyPresenter(view: ProxyContract.View) : ProxyContract.Presenter(view) {

    private var currentGname: String? = null

    override fun proxyList() {
        launch {
            try {
                // Only the first group name is used; if there is none, an error goes to the view
                // and currentGname keeps its old value.
                val gname = withClash { queryProxyGroupNames(true).firstOrNull() } ?: run {
                    mView?.onProxyListError("请先打开连接")
                    return@launch
                }
                currentGname = gname
                val pgroup = withClash { queryProxyGroup(gname, ProxySort.Default) }
                val proxies = withClash {
                    // Direct and Reject entries are left out of the list.
                    pgroup.proxies.filter { it.type != Proxy.Type.Direct && it.type != Proxy.Type.Reject }
                }
                val models = proxies.map { proxy ->
                    ProxyModel().apply {
                        name = proxy.name
                        checked = proxy.name == pgroup.now
                        delay = proxy.delay
                    }
                }
                mView?.onProxyList(models)
            } catch (e: Exception) {
                mView?.onProxyListError(e.message ?: "未知错误")
            }
        }
    }

    override fun select(position: Int, name: String) {
        launch {
            // With no group loaded yet, nothing is sent and onSelect is not called, but the list
            // is still reloaded.
            currentGname?.let { gname ->
                mView?.let { view ->
                    val success = runCatching { withClash { patchSelector(gname, name) } }.getOrDefault(false)
                    // Any exception from patchSelector is reported to the view as false.
                    view.onSelect(position, success)
                }
            }
            proxyList()
        }
    }

    override fun speedTest() {
        launch {
            mView?.showLoading("测速中...")
            withContext(Dispatchers.IO) {
                // Errors from healthCheck are swallowed, so the reload and dismissal still happen.
                currentGname?.let { gname ->
                    runCatching { withClash { healthCheck(gname) } }
                }
                // Reloaded so the list shows delays from this health check, or the engine's error.
                proxyList()
                mView?.dismissLoading()
            }
        }
    }
}
