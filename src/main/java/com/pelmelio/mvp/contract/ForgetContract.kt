/*
 * Pairs the password-reset presenter with its screen. The presenter sends the email code and
 * resets the password, and the view gets each result, or that call's RespException, through its
 * own callback.
 */
package com.pelmelio.mvp.contract

import com.pelmelio.base.BasePresenter
import com.pelmelio.base.BaseView
import com.pelmelio.mvp.request.ResetPwdRequest
import com.pelmelio.mvp.request.SendEmailVerifyRequest
import com.pelmelio.net.ApiException

interface ForgetContract {

    abstract class Presenter(view: View) : BasePresenter<View>(view) {
        abstract fun resetPwd(request: ResetPwdRequest)

        abstract fun send(request: SendEmailVerifyRequest)
    }

    interface View : BaseView {
        fun onResetPwd(success: Boolean)

        fun onResetPwdError(e: ApiException.RespException)

        fun onSend(success: Boolean)

        fun onSendError(e: ApiException.RespException)
    }
}
