/*
 * Declares the order-detail MVP contract: the presenter cancels, checks, checks out and loads an
 * order and lists payment methods, and the view gets results or RespException errors.
 */
package com.pelmelio.mvp.contract

import com.pelmelio.base.BasePresenter
import com.pelmelio.base.BaseView
import com.pelmelio.mvp.request.OrderCheckoutRequest
import com.pelmelio.mvp.response.OrderBean
import com.pelmelio.mvp.response.PaymentBean
import com.pelmelio.net.ApiException

interface OrderDetailContract {

    abstract class Presenter(view: View) : BasePresenter<View>(view) {

        abstract fun orderCancel()

        abstract fun orderCheck()

        abstract fun orderCheckout(request: OrderCheckoutRequest)

        /**
         * loading defaults to true and comes back through onOrderDetailStart, onOrderDetail and
         * onOrderDetailFinish, so the view can tell which kind of load each callback belongs to.
         */
        abstract fun orderDetail(loading: Boolean = true)

        abstract fun paymentList()
    }

    interface View : BaseView {

        fun onOrderCheckout(url: String)

        fun onOrderDetailStart(loading: Boolean)

        /**
         * A null bean means the order request failed; refresh is false only for the first answer.
         */
        fun onOrderDetail(loading: Boolean, bean: OrderBean?, refresh: Boolean)

        fun onOrderDetailFinish(loading: Boolean)

        fun onOrderDetailError(e: ApiException.RespException)

        fun onPaymentList(list: MutableList<PaymentBean>)

        fun onPaymentListError(e: ApiException.RespException)
    }
}
