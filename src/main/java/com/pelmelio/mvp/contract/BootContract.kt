/*
 * Defines the MVP contract for the boot step: the presenter checks login and fetches control data,
 * and the view gets one success and one error callback for each request.
 */
package com.pelmelio.mvp.contract

import com.pelmelio.base.BasePresenter
import com.pelmelio.base.BaseView
import com.pelmelio.mvp.response.ControlBean
import com.pelmelio.net.ApiException

interface BootContract {

    abstract class Presenter(view: View) : BasePresenter<View>(view) {

        abstract fun checkLogin()

        abstract fun controlData()
    }

    interface View : BaseView {

        fun onCheckLogin(isLogin: Boolean)

        fun onCheckLoginError(e: ApiException.RespException)

        fun onControlData(data: ControlBean?)

        fun onControlDataError(e: ApiException.RespException)
    }
}
