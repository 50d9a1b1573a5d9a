/*
 * Drives the home screen by checking the cached subscription, syncing it into the proxy profile
 * store and starting the VPN service. Subscription data comes from UserHelper or from
 * apiService.sub(). getSub() saves the result and then calls sub(), which rebuilds or updates the
 * profile on the IO dispatcher through syncSubscription(). startClash() runs its checks in order
 * before it starts the service. When the service start returns an intent, it goes through
 * startActivityForResult(), which uses a fresh request key for each call.
 */
package com.pelmelio.mvp.presenter

import android.app.Activity
import androidx.activity.result.contract.ActivityResultContract
import androidx.activity.result.contract.ActivityResultContracts
import com.github.kr328.clash.core.model.FetchStatus
import com.github.kr328.clash.core.model.ProxySort
import com.github.kr328.clash.core.model.TunnelState
import com.github.kr328.clash.service.model.Profile
import com.github.kr328.clash.service.remote.IProfileManager
import com.pelmelio.app.ENV
import com.pelmelio.app.getAsString
import com.pelmelio.helper.UserHelper
import com.pelmelio.mvp.contract.HomeContract
import com.pelmelio.starlink.R
import com.pelmelio.utils.ActivityResultLifecycle
import com.pelmelio.utils.DateUtils
import com.pelmelio.utils.startClashService
import com.pelmelio.utils.withClash
import com.pelmelio.utils.withProfile
import com.pelmelio.view.TipsDialog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.concurrent.atomic.AtomicInteger

class HomePresenter(view: HomeContract.View) : HomeContract.Presenter(view) {
    /**
     * Each startActivityForResult() call takes the next value, so request keys stay unique within
     * one presenter.
     */
    private val nextRequestKey = AtomicInteger(0)

    /**
     * Any exception from the task is printed and swallowed here, so the catch in sub() does not
     * see it.
     */
    suspend fun withProcessing(executeTask: suspend (updateStatus: suspend (FetchStatus) -> Unit) -> Unit) {
        try {
            executeTask.invoke(withProcessingStatus())
        } catch (e : Exception) {
            e.printStackTrace()
        }
    }

    private suspend fun <I, O> startActivityForResult(
        contracts: ActivityResultContract<I, O>,
        input: I,
    ): O {
        // The result registration runs on the main thread, and `use` closes the
        // ActivityResultLifecycle once the result has come back.
        return withContext(Dispatchers.Main) {
            val key = nextRequestKey.getAndIncrement().toString()
            ActivityResultLifecycle().use {
                registerAndLaunch(this@HomePresenter, key, contracts, input)
            }
        }
    }

    override fun changeMode(mode: TunnelState.Mode) {
        launch {
            patchMode(mode, this@HomePresenter)
        }
    }

    /**
     * 检查是否订阅
     */
    override fun checkSub() {
        launch {
            val profile = withProfile {
                checkSubActive()
            }
            // Returns early when no plan is cached, and again below when no expiry is cached.
            val isActive = UserHelper.instance.getSub()?.plan_id == null
            if (isActive) {
                return@launch
            }
            val expired = UserHelper.instance.getSub()?.expired_at == null
            if (expired) {
                return@launch
            }
            val expiredAt = UserHelper.instance.getSub()?.expired_at ?: 0
            // expired_at is in seconds and is scaled to milliseconds, so 1,700,000,000 becomes
            // 1,700,000,000,000 ms. The fetch happens only while that is still in the future and
            // the profile is missing or not imported.
            if (expiredAt * 1000 - DateUtils.currentTimeMillis() > 0 && (profile == null || !profile.imported)) {
                getSub()
            }
        }
    }

    override fun clashInfo() {
        launch {
            val groupName = withClash {
                queryProxyGroupNames(true).firstOrNull()
            } ?: return@launch

            val selector = withClash {
                queryProxyGroup(groupName, ProxySort.Default)
            }

            // When the selected entry is itself a group, that group is queried and shown with its
            // own choice in brackets, for example "GroupA(node1)". Otherwise the top group is
            // shown.
            for (proxy in selector.proxies) {
                if (proxy.name == selector.now) {
                    if (proxy.type.group) {
                        val element = withClash {
                            queryProxyGroup(selector.now, ProxySort.Default)
                        }
                        val now = "${selector.now}${if (element.now.isNotEmpty()) "(${element.now})" else ""}"
                        mView?.onClashInfo(element, now)
                    } else {
                        mView?.onClashInfo(selector, selector.now)
                    }
                }
            }
        }
    }

    override fun clashMode() {
        launch {
            val mode = withClash {
                queryTunnelState()
            }.mode
            mView?.onClashMode(mode)
        }
    }

    override fun getSub() {
        // On success sub() dismisses the loading dialog, and on error it is dismissed here.
        executeRequest(onStart = {
            mView?.showLoading(getAsString(R.string.please_wait))
        }, request = {
            apiService.sub()
        }, onSuccess = {
            UserHelper.instance.saveSub(it)
            sub()
        }, onError = { _ ->
            mView?.dismissLoading()
        })
    }

    override fun startClash() {
        launch{
            val subscripe = UserHelper.instance.getSub()
            // The checks run in this order: no plan, expired, traffic used up, no imported
            // profile. Each one shows a tip and stops.
            if (subscripe?.plan_id == null) {
                TipsDialog(mContext as Activity).show(startClashTip1)
                return@launch
            }
            val expiredAt = subscripe.expired_at
            if (expiredAt != null && expiredAt * 1000L - DateUtils.currentTimeMillis() <= 0) {
                TipsDialog(mContext as Activity).show(startClashTip2)
                return@launch
            }
            // Downloaded plus uploaded bytes are compared with the quota, so d=600 and u=500
            // against 1000 trips the check. A null transfer_enable gives a quota of 0, so that
            // check always trips.
            val transfer = (subscripe.d ?: 0) + (subscripe.u ?: 0)
            val can = subscripe.transfer_enable ?: 0
            if (transfer >= can) {
                TipsDialog(mContext as Activity).show(startClashTip3)
                return@launch
            }
            val profile = withProfile {
                checkSubActive()
            }
            if (profile == null || !profile.imported) {
                TipsDialog(mContext as Activity).show {
                    content("暂无节点可用，请检查会员状态或重启APP")
                    hideNegative()
                    positive("好的")
                }
                return@launch
            }

            // A null return ends the coroutine. A returned intent is launched for a result, and
            // the service start is tried again only on RESULT_OK.
            val intent = mContext?.let { startClashService(it) } ?: return@launch
            try {
                val result = startActivityForResult(
                    ActivityResultContracts.StartActivityForResult(),
                    intent
                )
                if (result.resultCode == Activity.RESULT_OK) {
                    mContext?.let { startClashService(it) }
                }
            } catch (e: Exception) {
                mView?.showError("无法启动 VPN 组件")
            }
        }
    }

    override fun sub() {
        // The presenter's coroutineContext is passed to launch, so this job runs under that
        // context.
        CoroutineScope(Dispatchers.Main).launch(coroutineContext){
            try {
                withContext(Dispatchers.IO) {
                    withProcessing { updateStatus ->
                        withProfile {
                            syncSubscription(updateStatus)
                        }
                    }
                }
                mView?.dismissLoading()
            }catch (e: Exception){
                mView?.dismissLoading()
                e.printStackTrace()
            }
        }

    }

    /**
     * 同步订阅配置：地址未变时只更新，否则重建配置并激活
     */
    private suspend fun IProfileManager.syncSubscription(
        updateStatus: suspend (status: FetchStatus) -> Unit
    ) {
        val subscription = UserHelper.instance.getSub()
        val sub = subscription?.subscribe_url ?: ENV.API.SUB_URL

        // Adds the flag as an extra query parameter, so "…/sub?token=a" becomes
        // "…/sub?token=a&flag=clash". The URL is expected to contain a query already.
        val finalSub = if (!sub.contains("flag=clash")) {
            "$sub&flag=clash"
        } else {
            sub
        }

        val activeProfile = queryActive()

        // When the active profile already uses this URL, it is only refreshed in place.
        if (activeProfile != null && activeProfile.source == finalSub) {
            update(activeProfile.uuid)
            mView?.dismissLoading()
            return
        }

        // Every existing profile is deleted, so the one created next is the only one. This is why
        // queryAll().last() below picks it.
        queryAll().forEach {
            delete(it.uuid)
        }
        val appName = getAsString(R.string.app_name)


        val uuid = create(Profile.Type.Url, appName)
        // Saves the name and subscription URL on the new profile, with 0 as the last argument.
        patch(uuid, appName, finalSub, 0)

        coroutineScope {
            // Commits the profile, passing updateStatus through as the fetch progress callback.
            this.commitProfile(uuid, updateStatus)
        }

        setActive(queryAll().last())
    }
}
