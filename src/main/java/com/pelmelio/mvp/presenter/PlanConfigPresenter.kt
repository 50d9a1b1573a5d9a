/*
 * Runs the checkout screen's three requests through executeRequest. plan fetches the user config
 * first and the plan inside its success branch. checkCoupon and orderSave post JSON bodies and
 * send failures to showError with the parsed server message.
 */
package com.pelmelio.mvp.presenter

import com.pelmelio.app.asRequestBody
import com.pelmelio.app.showMessage
import com.pelmelio.mvp.contract.PlanConfigContract
import com.pelmelio.mvp.request.CheckCouponRequest
import com.pelmelio.mvp.request.OrderSaveRequest

class PlanConfigPresenter(view: PlanConfigContract.View) : PlanConfigContract.Presenter(view) {

    /**
     * The plan is asked for only after the user config, so onPlan gets both.
     */
    override fun plan(id: Int) {
        // If userConfig fails, the plan is never requested and onPlanError gets the config error.
        executeRequest(true, request = { apiService.userConfig() }, onSuccess = { config ->
            executeRequest(true, request = { apiService.plan(id) }, onSuccess = {
                mView?.onPlan(it, config)
            }, onError = { mView?.onPlanError(it) })
        }, onError = { mView?.onPlanError(it) })
    }

    override fun checkCoupon(request: CheckCouponRequest) {
        // A rejected coupon shows the server's field error or message through the view's general
        // error display, since the contract has no coupon error callback.
        executeRequest(true, request = { apiService.checkCoupon(request.asRequestBody) }, onSuccess = {
            mView?.onCheckCoupon(it)
        }, onError = { mView?.showError(it.showMessage) })
    }

    override fun orderSave(request: OrderSaveRequest) {
        executeRequest(true, request = { apiService.orderSave(request.asRequestBody) }, onSuccess = {
            mView?.onOrderSave(it)
        }, onError = { mView?.showError(it.showMessage) })
    }
}
