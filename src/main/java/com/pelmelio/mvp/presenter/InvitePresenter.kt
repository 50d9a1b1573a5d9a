/*
 * Bridges the invite screen to the server. Each method hands executeRequest a lambda that calls
 * one apiService endpoint, plus callbacks that pass the result or error to the view. onRefresh
 * runs the base refresh, then invite and config. mView is read with a safe call, so a result that
 * arrives with no view does nothing.
 */
package com.pelmelio.mvp.presenter

import com.pelmelio.app.asRequestBody
import com.pelmelio.mvp.contract.InviteContract
import com.pelmelio.mvp.request.TransferRequest
import com.pelmelio.mvp.request.WithdrawRequest
import com.pelmelio.ui.mine.TransferDialog
import com.pelmelio.ui.mine.WithdrawDialog

/**
 * 我的邀请 - 针对操作服务器返回的信息 转换为视图层需要的信息
 */
class InvitePresenter(view: InviteContract.View) : InviteContract.Presenter(view) {

    override fun onRefresh() {
        super.onRefresh()
        invite()
        config()
    }

    override fun config() {
        executeRequest(false, false, null, false, { apiService.userConfig() }, null, { mView?.onConfig(it) })
    }

    override fun invite() {
        executeRequest(false, false, null, false, { apiService.invite() }, null, { mView?.onInvite(it) },
            null, { mView?.onInviteError(it) })
    }

    /**
     * inviteAdd, transfer and withdraw pass true as the first argument, where invite and config
     * pass false.
     */
    override fun inviteAdd() {
        executeRequest(true, false, null, false, { apiService.inviteAdd() }, null, { mView?.onInviteAdd(it) },
            null, { mView?.onInviteAddError(it) })
    }

    /**
     * The dialog is handed on to onTransfer but not to the error callback.
     */
    override fun transfer(request: TransferRequest, dialog: TransferDialog) {
        executeRequest(true, false, null, false, { apiService.transfer(request.asRequestBody) }, null,
            { mView?.onTransfer(it, dialog) }, null, { mView?.onTransferError(it) })
    }

    override fun withdraw(request: WithdrawRequest, dialog: WithdrawDialog) {
        executeRequest(true, false, null, false, { apiService.withdraw(request.asRequestBody) }, null,
            { mView?.onWithdraw(it, dialog) }, null, { mView?.onWithdrawError(it) })
    }

}
