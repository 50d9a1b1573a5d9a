/*
 * Pairs the invite presenter with its screen. config and invite load the currency settings and the
 * invite data, inviteAdd makes a new code, and transfer and withdraw submit requests from their
 * dialogs. Each call answers through its own success or error callback.
 */
package com.pelmelio.mvp.contract

import com.pelmelio.base.BasePresenter
import com.pelmelio.base.BaseView
import com.pelmelio.mvp.request.TransferRequest
import com.pelmelio.mvp.request.WithdrawRequest
import com.pelmelio.mvp.response.InviteBean
import com.pelmelio.mvp.response.UserConfigBean
import com.pelmelio.ui.mine.TransferDialog
import com.pelmelio.ui.mine.WithdrawDialog
import com.pelmelio.net.ApiException

interface InviteContract {

    abstract class Presenter(view: View) : BasePresenter<View>(view) {
        abstract fun config()

        abstract fun invite()

        abstract fun inviteAdd()

        /**
         * The dialog is handed back in onTransfer, and onWithdraw does the same for its dialog, so
         * the view can close the dialog only once the server accepts.
         */
        abstract fun transfer(request: TransferRequest, dialog: TransferDialog)

        abstract fun withdraw(request: WithdrawRequest, dialog: WithdrawDialog)
    }

    interface View : BaseView {
        fun onConfig(bean: UserConfigBean)

        fun onInvite(bean: InviteBean)

        fun onInviteError(e: ApiException.RespException)

        fun onInviteAdd(success: Boolean)

        fun onInviteAddError(e: ApiException.RespException)

        fun onTransfer(success: Boolean, dialog: TransferDialog)

        fun onTransferError(e: ApiException.RespException)

        fun onWithdraw(success: Boolean, dialog: WithdrawDialog)

        fun onWithdrawError(e: ApiException.RespException)
    }
}
