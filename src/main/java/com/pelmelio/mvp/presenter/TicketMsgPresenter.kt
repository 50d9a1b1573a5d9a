/*
 * Loads the messages of one ticket and posts replies to it. ticketMsg reads the id field, so
 * callers must set id before onRefresh or ticketMsg runs.
 */
package com.pelmelio.mvp.presenter

import com.pelmelio.app.asRequestBody
import com.pelmelio.mvp.contract.TicketMsgContract
import com.pelmelio.mvp.request.TicketReplyRequest

class TicketMsgPresenter(view: TicketMsgContract.View) : TicketMsgContract.Presenter(view) {

    /**
     * Starts at 0, and that value is sent as it is if no id has been assigned.
     */
    var id = 0

    override fun onRefresh() {
        super.onRefresh()
        ticketMsg()
    }

    override fun ticketMsg() {
        executeRequest(
            request = { apiService.ticketMsg(id) },
            onSuccess = {
                mView?.onTicketMsg(it)
            },
            onError = {
                mView?.onTicketMsgError(it)
            }
        )
    }

    /**
     * A successful reply does not reload the message list here; the view receives only the reply
     * result.
     */
    override fun ticketReply(request: TicketReplyRequest) {
        executeRequest(
            true,
            request = { apiService.ticketReply(request.asRequestBody) },
            onSuccess = {
                mView?.onTicketReply(it)
            },
            onError = {
                mView?.onTicketReplyError(it)
            }
        )
    }

}
