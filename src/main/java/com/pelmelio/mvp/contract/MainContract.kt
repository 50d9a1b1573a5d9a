/*
 * Lets the main screen's presenter fetch the latest app version and pass it to the view through
 * onVersion.
 */
package com.pelmelio.mvp.contract

import com.pelmelio.base.BasePresenter
import com.pelmelio.base.BaseView
import com.pelmelio.mvp.response.VersionBean
import com.pelmelio.net.ApiException

interface MainContract {

    abstract class Presenter(view: View) : BasePresenter<View>(view) {
        abstract fun version()
    }

    interface View : BaseView {
        fun onVersion(bean: VersionBean)
    }
}
