/*
 * Pairs the login presenter with its screen. config fetches the guest description, and login
 * answers with the token bean plus the email that was used, so the view can remember that email.
 */
package com.pelmelio.mvp.contract

import com.pelmelio.base.BasePresenter
import com.pelmelio.base.BaseView
import com.pelmelio.mvp.request.LoginRequest
import com.pelmelio.mvp.response.ConfigBean
import com.pelmelio.mvp.response.LoginBean
import com.pelmelio.net.ApiException

interface LoginContract {

    abstract class Presenter(view: View) : BasePresenter<View>(view) {
        abstract fun config()

        abstract fun login(request: LoginRequest)
    }

    interface View : BaseView {
        fun onConfig(bean: ConfigBean)

        fun onLogin(bean: LoginBean, email: String)

        fun onLoginError(e: ApiException.RespException)
    }
}
