/*
 * Sends the config and login requests through executeRequest and passes each result to the view.
 */
package com.pelmelio.mvp.presenter

import com.pelmelio.app.asRequestBody
import com.pelmelio.mvp.contract.LoginContract
import com.pelmelio.mvp.request.LoginRequest

/**
 * 登录 - 针对操作服务器返回的信息 转换为视图层需要的信息
 */
class LoginPresenter(view: LoginContract.View) : LoginContract.Presenter(view) {

    override fun config() {
        executeRequest(false, false, null, false, { apiService.config() }, null, { mView?.onConfig(it) })
    }

    override fun login(request: LoginRequest) {
        // A null email reaches onLogin as an empty string, so the view always gets a non-null
        // value.
        executeRequest(true, false, null, false, { apiService.login(request.asRequestBody) }, null,
            { mView?.onLogin(it, request.email ?: "") },
            null, { mView?.onLoginError(it) })
    }

}
