/*
 * Pairs the plan checkout presenter with its screen. plan loads one plan together with the user
 * config, checkCoupon validates a code, and orderSave creates the order. Only plan has its own
 * error callback, so coupon and order failures must reach the view through BaseView.showError.
 */
package com.pelmelio.mvp.contract

import com.pelmelio.base.BasePresenter
import com.pelmelio.base.BaseView
import com.pelmelio.mvp.request.CheckCouponRequest
import com.pelmelio.mvp.request.OrderSaveRequest
import com.pelmelio.mvp.response.CouponBean
import com.pelmelio.mvp.response.PlanBean
import com.pelmelio.mvp.response.UserConfigBean
import com.pelmelio.net.ApiException

interface PlanConfigContract {

    abstract class Presenter(view: View) : BasePresenter<View>(view) {
        abstract fun plan(id: Int)

        abstract fun checkCoupon(request: CheckCouponRequest)

        abstract fun orderSave(request: OrderSaveRequest)
    }

    interface View : BaseView {
        fun onPlan(bean: PlanBean, config: UserConfigBean)

        fun onPlanError(e: ApiException.RespException)

        fun onCheckCoupon(bean: CouponBean)

        fun onOrderSave(tradeNo: String)
    }
}
