/*
 * Gives HomePresenter helpers for driving the Clash service. They include a loading-text reporter
 * for profile fetch steps, a suspend wrapper that turns an activity-result launch into a returned
 * value, and the active-profile query. There is also a mode change that notifies the view
 * afterwards, a profile commit that forwards its progress, and three one-button dialog setups for
 * a missing, expired or used-up subscription.
 */
package com.pelmelio.mvp.presenter

import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContract
import com.github.kr328.clash.core.model.FetchStatus
import com.github.kr328.clash.core.model.TunnelState
import com.github.kr328.clash.service.model.Profile
import com.github.kr328.clash.service.remote.IProfileManager
import com.pelmelio.utils.ActivityResultLifecycle
import com.pelmelio.utils.withClash
import com.pelmelio.utils.withProfile
import com.pelmelio.view.TipsDialog
import java.util.UUID
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

/**
 * Shows each step of a profile fetch in the loading dialog.
 */
fun HomePresenter.withProcessingStatus(): suspend (FetchStatus) -> Unit = { status ->
    withContext(Dispatchers.Main) {
        // Switches to the main thread before touching the view, because fetch steps are reported
        // from coroutines.
        mView?.showLoading(
            when (status.action) {
                FetchStatus.Action.FetchConfiguration -> "正在下载配置"
                FetchStatus.Action.Verifying -> "正在验证配置"
            }
        )
    }
}

suspend fun <I, O> ActivityResultLifecycle.registerAndLaunch(
    presenter: HomePresenter,
    key: String,
    contracts: ActivityResultContract<I, O>,
    input: I,
): O = suspendCancellableCoroutine { c ->
    val registry = (presenter.mContext as ComponentActivity).activityResultRegistry
    // Uses the activity's registry, so mContext must be a ComponentActivity or the cast throws.
    // The result from the launched activity resumes the suspended caller with the output.
    registry.register(key, this, contracts) { c.resume(it) }.apply { start() }.launch(input)
}

/**
 * A null result means queryActive found no active profile.
 */
suspend fun IProfileManager.checkSubActive(): Profile? = queryActive()

suspend fun patchMode(mode: TunnelState.Mode, presenter: HomePresenter) {
    // Reads the current override, changes only its mode and writes it back, so all other override
    // fields keep their values. The view is told only after the patch returns.
    withClash { patchOverride(queryOverride().apply { this.mode = mode }) }
    presenter.mView?.onChangeMode()
}

/**
 * Downloads and imports the profile, passing on each fetch step.
 */
suspend fun CoroutineScope.commitProfile(uuid: UUID, updateStatus: suspend (FetchStatus) -> Unit) {
    // Each status is reported in a new coroutine of this scope, so the commit callback returns
    // without waiting for the UI update.
    withProfile { commit(uuid) { launch { updateStatus(it) } } }
}

/**
 * Each tip configures a TipsDialog with its text and a single positive button.
 */
val startClashTip1: TipsDialog.() -> Unit = {
    content("您还没有订阅套餐，请先购买套餐")
    hideNegative()
    positive("好的")
}

val startClashTip2: TipsDialog.() -> Unit = {
    content("您的订阅已过期，请续费后再试")
    hideNegative()
    positive("好的")
}

val startClashTip3: TipsDialog.() -> Unit = {
    content("您的流量已用完，请重置流量或升级套餐")
    hideNegative()
    positive("好的")
}
