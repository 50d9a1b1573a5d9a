/*
 * Pairs the shop presenter with its screen. planList takes a UserConfigBean, and onPlanList hands
 * the view the plans alongside a UserConfigBean, so the screen gets both together.
 */
package com.pelmelio.mvp.contract

import com.pelmelio.base.BasePresenter
import com.pelmelio.base.BaseView
import com.pelmelio.mvp.response.PlanBean
import com.pelmelio.mvp.response.UserConfigBean
import com.pelmelio.net.ApiException

interface ShopContract {

    abstract class Presenter(view: View) : BasePresenter<View>(view) {
        abstract fun config()

        abstract fun info()

        abstract fun planList(bean: UserConfigBean)
    }

    interface View : BaseView {
        fun onPlanList(list: List<PlanBean>, config: UserConfigBean)

        fun onPlanListError(e: ApiException.RespException)
    }
}
