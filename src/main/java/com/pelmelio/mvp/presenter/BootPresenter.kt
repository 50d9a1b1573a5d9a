/*
 * Implements the boot presenter by running each request through base class helpers and forwarding
 * the result or error to the view when mView is non-null.
 */
package com.pelmelio.mvp.presenter

import com.pelmelio.mvp.contract.BootContract

class BootPresenter(view: BootContract.View) : BootContract.Presenter(view) {

    override fun checkLogin() {
        executeRequest(
            request = { apiService.checkLogin() },
            onSuccess = { mView?.onCheckLogin(it.is_login) },
            onError = { mView?.onCheckLoginError(it) }
        )
    }

    /**
     * Control data comes from controlApiService via executeAnyRequest, not from the apiService
     * used by checkLogin.
     */
    override fun controlData() {
        executeAnyRequest(
            request = { controlApiService.controlData() },
            onSuccess = { mView?.onControlData(it) },
            onError = { mView?.onControlDataError(it) },
        )
    }
}
