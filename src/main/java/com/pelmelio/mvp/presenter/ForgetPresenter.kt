package com.pelmelio.mvp.presenter

import com.pelmelio.app.asRequestBody
import com.pelmelio.mvp.contract.ForgetContract
import com.pelmelio.mvp.request.ResetPwdRequest
import com.pelmelio.mvp.request.SendEmailVerifyRequest

class ForgetPresenter(view: ForgetContract.View) : ForgetContract.Presenter(view) {

    /**
     * Results and errors are dropped when mView is null.
     */
    override fun resetPwd(request: ResetPwdRequest) {
        // Both requests set isMainService to true and send the request converted with
        // asRequestBody.
        executeRequest(
            isMainService = true,
            request = { apiService.resetPwd(request.asRequestBody) },
            onSuccess = { mView?.onResetPwd(it) },
            onError = { mView?.onResetPwdError(it) }
        )
    }

    override fun send(request: SendEmailVerifyRequest) {
        executeRequest(
            isMainService = true,
            request = { apiService.sendEmailVerify(request.asRequestBody) },
            onSuccess = { mView?.onSend(it) },
            onError = { mView?.onSendError(it) },
        )
    }
}
