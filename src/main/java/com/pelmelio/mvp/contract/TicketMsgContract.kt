/*
 * Pairs the ticket conversation presenter with its screen. ticketMsg loads one ticket with its
 * messages and ticketReply posts a reply, each with separate success and error callbacks.
 * ticketMsg takes no id, so the presenter must already hold the ticket to load.
 */
package com.pelmelio.mvp.contract

import com.pelmelio.base.BasePresenter
import com.pelmelio.base.BaseView
import com.pelmelio.mvp.request.TicketReplyRequest
import com.pelmelio.mvp.response.TicketBean
import com.pelmelio.net.ApiException

interface TicketMsgContract {

    abstract class Presenter(view: View) : BasePresenter<View>(view) {
        abstract fun ticketMsg()

        abstract fun ticketReply(request: TicketReplyRequest)
    }

    interface View : BaseView {
        fun onTicketMsg(bean: TicketBean)

        fun onTicketMsgError(e: ApiException.RespException)

        fun onTicketReply(success: Boolean)

        fun onTicketReplyError(e: ApiException.RespException)
    }
}
