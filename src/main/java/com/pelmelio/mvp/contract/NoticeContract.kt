/*
 * Pairs the notice presenter with its screen, which gets the fetched notices as one list or the
 * failed request's RespException.
 */
package com.pelmelio.mvp.contract

import com.pelmelio.base.BasePresenter
import com.pelmelio.base.BaseView
import com.pelmelio.mvp.response.NoticeBean
import com.pelmelio.net.ApiException

interface NoticeContract {

    abstract class Presenter(view: View) : BasePresenter<View>(view) {
        abstract fun notice()
    }

    interface View : BaseView {
        fun onNotice(list: List<NoticeBean>)

        fun onNoticeError(e: ApiException.RespException)
    }
}
