/*
 * Submits a new ticket by converting the request object into a request body, sending it through
 * executeRequest and forwarding the outcome to the view's success or error callback.
 */
package com.pelmelio.mvp.presenter

import com.pelmelio.app.asRequestBody
import com.pelmelio.mvp.contract.TicketAddContract
import com.pelmelio.mvp.request.TicketAddRequest

class TicketAddPresenter(view: TicketAddContract.View) : TicketAddContract.Presenter(view) {

    override fun ticketAdd(request: TicketAddRequest) {
        executeRequest(
            true,
            request = { apiService.ticketAdd(request.asRequestBody) },
            onSuccess = {
                mView?.onTicketAdd(it)
            },
            onError = {
                mView?.onTicketAddError(it)
            }
        )
    }

}
