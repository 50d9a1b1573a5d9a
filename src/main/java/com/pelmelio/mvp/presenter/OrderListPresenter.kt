/*
 * Loads the order list through executeRequest and passes the result or the failure to the view. A
 * refresh reloads the list after the base refresh handling.
 */
package com.pelmelio.mvp.presenter

import com.pelmelio.mvp.contract.OrderListContract

/**
 * 〈订单列表 MVP Presenter〉
 */
class OrderListPresenter(view: OrderListContract.View) :
    OrderListContract.Presenter(view) {

    override fun onRefresh() {
        super.onRefresh()
        orderList()
    }

    override fun orderList() {
        executeRequest({
            apiService.orderList()
        }, success = {
            mView?.onOrderList(it)
        }, fail = {
            mView?.onOrderListError(it)
        })
    }

}
