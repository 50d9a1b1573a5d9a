/*
 * Pairs the order list presenter with its screen, which gets all fetched orders in one list or the
 * failed request's RespException.
 */
package com.pelmelio.mvp.contract

import com.pelmelio.base.BasePresenter
import com.pelmelio.base.BaseView
import com.pelmelio.mvp.response.OrderBean
import com.pelmelio.net.ApiException

interface OrderListContract {

    abstract class Presenter(view: View) : BasePresenter<View>(view) {
        abstract fun orderList()
    }

    interface View : BaseView {
        fun onOrderList(list: List<OrderBean>)

        fun onOrderListError(e: ApiException.RespException)
    }
}
