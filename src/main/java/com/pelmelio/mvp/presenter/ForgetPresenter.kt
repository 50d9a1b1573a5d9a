/*
 * Sends password-reset and email-verification requests through executeRequest, handing each result
 * or error to the matching view callback when mView is non-null.
 */
package com.pelmelio.mvp.presenter

import com.pelmelio.app.asRequestBody
import com.pelmelio.mvp.contract.ForgetContract
import com.pelmelio.mvp.request.ResetPwdRequest
import com.pelmelio.mvp.request.SendEmailVerifyRequest

class ForgetPresenter(view: ForgetContract.View) : ForgetContract.Presenter(view) {

    override fun resetPwd(request: ResetPwdRequest) {
        // Both requests send the request converted with asRequestBody.
        executeRequest(
            request = { apiService.resetPwd(request.asRequestBody) },
            onSuccess = { mView?.onResetPwd(it) },
            onError = { mView?.onResetPwdError(it) }
        )
    }

    /**
     * Sending the verification email runs on its own, because this class keeps no state tying it
     * to resetPwd.
     */
    override fun send(request: SendEmailVerifyRequest) {
        executeRequest(
            request = { apiService.sendEmailVerify(request.asRequestBody) },
            onSuccess = { mView?.onSend(it) },
            onError = { mView?.onSendError(it) },
        )
    }
}
