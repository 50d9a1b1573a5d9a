/*
 * Shows the user's commission, invite count and invite codes, and starts code generation,
 * transfers and withdrawals. onInvite renders with whatever config is present, and onConfig
 * re-runs onInvite when invite data has already arrived. That way the currency symbol is correct
 * whichever answer comes first. Success on a generation, transfer or withdrawal triggers a reload.
 */
package com.pelmelio.ui.mine

import android.view.View
import androidx.core.view.isVisible
import com.pelmelio.app.showMessage
import com.pelmelio.app.toPriceShow
import com.pelmelio.app.toastSuccess
import com.pelmelio.base.BaseActivity
import com.pelmelio.mvp.contract.InviteContract
import com.pelmelio.mvp.presenter.InvitePresenter
import com.pelmelio.mvp.response.InviteBean
import com.pelmelio.mvp.response.UserConfigBean
import com.pelmelio.net.ApiException
import com.pelmelio.starlink.R
import com.pelmelio.view.MyTextView

class InviteActivity : BaseActivity<InvitePresenter>(), InviteContract.View {

    var mConfig: UserConfigBean? = null
    var mInvite: InviteBean? = null

    override fun createPresenter() = InvitePresenter(this)

    override fun initLayoutId(): Int = R.layout.activity_invite

    override fun initView() {
        findViewById<MyTextView>(R.id.tv_title).text = "我的邀请"
        findViewById<View>(R.id.ib_right).isVisible = false
        findViewById<View>(R.id.ib_back).setOnClickListener { finish() }
        initRefreshLayout(findViewById(R.id.refresh_layout))
        findViewById<View>(R.id.tv_generate).setOnClickListener { mPresenter?.inviteAdd() }
        findViewById<View>(R.id.tv_transfer).setOnClickListener { TransferDialog(this).show() }
        findViewById<View>(R.id.tv_withdraw).setOnClickListener { WithdrawDialog(this).show() }
        // Shows the refresh spinner by hand, because the first load calls onRefresh directly
        // rather than through a pull.
        mRefreshLayout?.isRefreshing = true
        mPresenter?.onRefresh()
    }

    override fun onConfig(bean: UserConfigBean) {
        mConfig = bean
        mInvite?.let { onInvite(it) }
    }

    override fun onInvite(bean: InviteBean) {
        mInvite = bean
        // Uses ¥ until the config arrives. For example, commission_balance 1234 with symbol $
        // shows $12.34.
        findViewById<MyTextView>(R.id.tv_commission).text = "${mConfig?.currency_symbol ?: "¥"}${(bean.commission_balance ?: 0).toPriceShow()}"
        findViewById<MyTextView>(R.id.tv_invite_count).text = "已邀请 ${bean.invite_count ?: 0} 人"
        // Puts each code on its own line; null codes give empty text.
        findViewById<MyTextView>(R.id.tv_codes).text = bean.codes.orEmpty().joinToString("\n")
    }

    override fun onInviteError(e: ApiException.RespException) {
        showError(e.showMessage)
    }

    override fun onInviteAdd(success: Boolean) {
        "邀请码已生成".toastSuccess()
        // Reloads only the invite data, since a new code does not change the config.
        mPresenter?.invite()
    }

    override fun onInviteAddError(e: ApiException.RespException) {
        showError(e.showMessage)
    }

    override fun onTransfer(success: Boolean, dialog: TransferDialog) {
        // The dialog is closed only on success; after an error it stays open with the user's
        // input.
        dialog.dismiss()
        "划转成功".toastSuccess()
        // A full refresh follows, because the transfer changed the balances shown.
        mPresenter?.onRefresh()
    }

    override fun onTransferError(e: ApiException.RespException) {
        showError(e.showMessage)
    }

    override fun onWithdraw(success: Boolean, dialog: WithdrawDialog) {
        dialog.dismiss()
        "提现申请已提交".toastSuccess()
        // A withdrawal also changes the balances, so everything is loaded again.
        mPresenter?.onRefresh()
    }

    override fun onWithdrawError(e: ApiException.RespException) {
        showError(e.showMessage)
    }
}
