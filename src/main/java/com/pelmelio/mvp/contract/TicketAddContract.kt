/*
 * Pairs the new-ticket presenter with its screen, which gets an Int id on success or the failed
 * request's RespException.
 */
package com.pelmelio.mvp.contract

import com.pelmelio.base.BasePresenter
import com.pelmelio.base.BaseView
import com.pelmelio.mvp.request.TicketAddRequest
import com.pelmelio.net.ApiException

interface TicketAddContract {

    abstract class Presenter(view: View) : BasePresenter<View>(view) {
        abstract fun ticketAdd(request: TicketAddRequest)
    }

    interface View : BaseView {
        fun onTicketAdd(id: Int)

        fun onTicketAddError(e: ApiException.RespException)
    }
}
